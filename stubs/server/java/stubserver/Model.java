// Stand-in back-end for tests and manual runs: the records the server keeps besides members
// (seeded from seed.txt or made by requests). Plain public fields, no logic.
package stubserver;

import java.util.ArrayList;
import java.util.List;

public final class Model {
    private Model() {
    }

    public static class Category {
        public String id, name, description = "";
        /** 1 = listed by /api/category/list; 0 = only a music tag (the "recommended" one). */
        public int type = 1;
    }

    public static class Music {
        public String id, name, artist = "", file;
        public List<String> categories = new ArrayList<>();
    }

    public static class Article {
        /** 0 = page only (agreements), 1 = article, 2 = promotion. */
        public int type = 1;
        public String id, title, description = "", content = "";
        public long time;
        public int reads;
    }

    public static class Goods {
        public String id, name, price, description = "";
        public int days;
    }

    public static class PayType {
        public String id, name;
    }

    public static class Bill {
        public String billId, vipId, goodsId, goodsName, amount, payTypeId, payTypeName, payUrl;
        /** 0 = unpaid; the app treats >= 2 as paid. Nothing here raises it. */
        public int status;
        public long time;
    }

    /** Old API cure package, bought with points. */
    public static class CurePackage {
        public String id, title;
        public int integral, vipDays;
    }

    /** Old API points product (recharge list). */
    public static class PointsProduct {
        public String id, title, price, relPrice;
        public int integral, givenIntegral;
    }

    /** Hearing result text for an average threshold between min and max dB (inclusive). */
    public static class Suggest {
        public String title, content;
        public double min, max;
    }

    public static class TestLog {
        public String id, vipId;
        public long time;
        /** JSON text {"8000":db,...,"250":db} as the app sends it. */
        public String left_ear = "", right_ear = "";
        public double left_ear_avg, right_ear_avg;
        public int left_volume, left_frequency, right_volume, right_frequency;
    }

    public static class Survey {
        public String uid;
        public long time;
        public int survey_result, survey_user_result;
    }

    /** A chat message between members, or a notice (from "0") to one member. */
    public static class Msg {
        public String id, from, to, content = "", fileLink = "", author = "";
        /** "2" patient to doctor, "3" doctor to patient, "1" notice. */
        public String type = "2";
        public long time;
        public boolean read;
    }

    /** Doctor commission: income (type "1" recharge) and withdrawals. */
    public static class Income {
        public String uid, type = "1", typeStr = "", zNickname = "", money, zMoney;
        public long time;
    }

    public static class Withdraw {
        public String uid, payment = "", money, statusStr = "审核中";
        public long time;
    }

    public static class Feedback {
        public String uid, message;
        public long time;
    }
}
