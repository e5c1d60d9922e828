// Stand-in back-end for tests and manual runs: the /user/..., /data/... and /pay/... API
// (ClientApi.new_*), replying {"err_code":0,"err_msg":"...","data":...}; also the picture captcha
// /user/captcha/?mobile=..&k=.. (a PNG; the code is readable through StubServer.lastCaptcha).
// These calls carry a uid and no token, as the app sends them.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class UserHandler {
    private final StubServer s;

    UserHandler(StubServer s) {
        this.s = s;
    }

    private void initPay(Req r, Member m) {
        Model.PointsProduct x = null;
        for (Model.PointsProduct y : s.pointsProducts) if (y.id.equals(r.p("product_id"))) x = y;
        if (m == null || x == null) {
            r.json(reply(1, m == null ? "用户不存在" : "产品不存在", null));
            return;
        }
        Model.Bill b = ApiHandler.newBill(s, r, m, x.id, x.title, x.relPrice, "", "在线支付");
        r.json(reply(0, "订单已创建", Json.obj("link", r.host + "/h5/pay", "payinfo", "billId=" + b.billId)));
    }

    static Map<String, Object> reply(int code, String msg, Object data) {
        return Json.obj("err_code", code, "err_msg", msg, "data", data);
    }

    void handle(Req r) {
        String p = r.path.endsWith("/") ? r.path : r.path + "/";
        switch (p) {
            case "/user/captcha/": captcha(r); return;
            case "/user/sendcode/": sendCode(r); return;
            case "/user/vali_code/":
                if (s.smsOk(r.p("mobile"), null, r.p("code"))) r.json(reply(0, "验证成功", null));
                else r.json(reply(1, "验证码错误或已过期", null));
                return;
            case "/data/product_list/": {
                List<Object> list = new ArrayList<>();
                for (Model.PointsProduct x : s.pointsProducts) list.add(OldApiHandler.pointsProduct(x));
                r.json(reply(0, "ok", list));
                return;
            }
            case "/pay/init_pay/": // an unpaid order for a points product: no payment channel here pays it
                initPay(r, s.byId(r.p("uid")));
                return;
            default:
        }
        Member m = s.byId(r.p("uid"));
        switch (p) {
            case "/user/message_list/":
            case "/user/message_read/":
            case "/user/message_add/":
            case "/user/junior_list/":
            case "/user/junior_test_info/":
            case "/user/junior_play_info/":
            case "/user/question_log/":
                if (m == null) {
                    r.json(reply(1, "用户不存在", new ArrayList<>()));
                    return;
                }
                break;
            default:
                r.notFound();
                return;
        }
        int page = r.i("page", 1), size = r.i("pagesize", 10);
        switch (p) {
            case "/user/message_list/":
                if (r.has("sid")) talk(r, m);
                else notices(r, m, page, r.i("pagesize", 12));
                break;
            case "/user/message_read/":
                for (Model.Msg x : s.msgs)
                    if (x.to.equals(m.uid) && (!r.has("msg_id") || x.id.equals(r.p("msg_id")))) x.read = true;
                r.json(reply(0, "ok", null));
                break;
            case "/user/message_add/": messageAdd(r, m); break;
            case "/user/junior_list/": {
                if (m.is_doctor != 1) {
                    r.json(reply(1, "您不是医生,没有患者", new ArrayList<>()));
                    break;
                }
                List<Object> data = new ArrayList<>();
                for (Member x : StubServer.page(s.patientsOf(m), page, r.i("pagesize", 12))) // the app pages by 12
                    data.add(Json.obj("uid", x.uid, "nickname", x.nick, "reg_time", StubServer.dateTime(x.reg_time),
                            "lastlogin", x.last_login == 0 ? "" : StubServer.dateTime(x.last_login), "avatar", s.avatarUrl(r.host, x)));
                r.json(reply(0, "ok", data));
                break;
            }
            case "/user/junior_test_info/": {
                List<Object> data = new ArrayList<>();
                for (Model.TestLog t : StubServer.page(StubServer.reversed(s.testLogs(m.mobile)), page, size))
                    data.add(OldApiHandler.testRecord(s, t, "dateline", String.valueOf(t.time / 1000)));
                r.json(reply(0, "ok", data));
                break;
            }
            case "/user/junior_play_info/": {
                List<Object> data = new ArrayList<>();
                java.util.TreeMap<String, Integer> mine = s.playSec.get(m.vipId);
                List<String> days = new ArrayList<>();
                if (mine != null) for (String d : mine.descendingKeySet()) if (mine.get(d) > 0) days.add(d);
                for (String d : StubServer.page(days, page, size)) {
                    int sec = mine.get(d);
                    data.add(Json.obj("dateline", String.valueOf(StubServer.parseTime(d) / 1000), "play_date", d,
                            "play_sec", String.valueOf(sec), "duration", String.valueOf(sec / 60)));
                }
                r.json(reply(0, "ok", data));
                break;
            }
            case "/user/question_log/": {
                List<Model.Survey> mine = new ArrayList<>();
                for (Model.Survey x : s.surveys) if (x.uid.equals(m.uid)) mine.add(x);
                List<Object> data = new ArrayList<>();
                for (Model.Survey x : StubServer.page(StubServer.reversed(mine), page, r.i("pagesize", 5)))
                    data.add(Json.obj("dateline", String.valueOf(x.time / 1000), "survey_result", String.valueOf(x.survey_result),
                            "survey_user_result", String.valueOf(x.survey_user_result)));
                r.json(reply(0, "ok", data));
                break;
            }
            default: r.notFound();
        }
    }

    private void captcha(Req r) {
        String mobile = r.p("mobile"), code = s.digits(4);
        s.captchas.put(mobile, new StubServer.Code(code, StubServer.now() + StubServer.CODE_MS));
        System.out.println("[stubserver] captcha for " + mobile + ": " + code);
        r.headers.put("Cache-Control", "no-store");
        r.bytes("image/png", Pictures.captcha(code));
    }

    private void sendCode(Req r) {
        String mobile = r.p("mobile"), type = r.p("type").isEmpty() ? "2" : r.p("type");
        StubServer.Code c = s.captchas.get(mobile);
        if (!StubServer.isMobile(mobile)) r.json(reply(1, "手机号码格式不正确", null));
        else if (c == null || c.until < StubServer.now() || !c.code.equals(r.p("code"))) r.json(reply(2, "图形验证码错误", null));
        else if (type.equals("2") && s.byMobile(mobile) != null) {
            s.captchas.remove(mobile);
            r.json(reply(3, "该手机号已注册", null));
        } else {
            s.captchas.remove(mobile);
            s.sendSms(mobile, type);
            r.json(reply(0, "验证码已发送", null));
        }
    }

    /** Chat between a patient and a doctor: sid = patient uid + doctor uid; oldest first. */
    private void talk(Req r, Member m) {
        String sid = r.p("sid");
        List<Model.Msg> conv = new ArrayList<>();
        for (Model.Msg x : s.msgs) if (!x.from.equals("0") && sid.equals(sid(x))) conv.add(x);
        List<Model.Msg> pageMsgs = StubServer.reversed(StubServer.page(StubServer.reversed(conv), r.i("page", 1), 10)); // the app pages by 10
        List<Object> data = new ArrayList<>();
        for (Model.Msg x : pageMsgs) {
            if (x.to.equals(m.uid)) x.read = true;
            data.add(Json.obj("id", x.id, "type", x.type, "content", x.content, "create_time", StubServer.dateTime(x.time)));
        }
        r.json(reply(0, "ok", data));
    }

    /** Conversation id of a chat message: the patient's uid followed by the doctor's. */
    String sid(Model.Msg x) {
        return x.type.equals("3") ? x.to + x.from : x.from + x.to;
    }

    private void notices(Req r, Member m, int page, int size) {
        List<Model.Msg> mine = new ArrayList<>();
        for (Model.Msg x : s.msgs) if (x.to.equals(m.uid)) mine.add(x);
        List<Object> data = new ArrayList<>();
        for (Model.Msg x : StubServer.page(StubServer.reversed(mine), page, size))
            data.add(Json.obj("id", x.id, "content", x.content, "create_time", StubServer.dateTime(x.time),
                    "status", x.read ? "0" : "1", "author_nickname", author(x)));
        r.json(reply(0, "ok", data));
    }

    String author(Model.Msg x) {
        if (!x.author.isEmpty()) return x.author;
        Member from = s.byId(x.from);
        return from == null ? "系统通知" : from.nick;
    }

    private void messageAdd(Req r, Member m) {
        Member to = s.byId(r.p("to_uid"));
        String content = r.p("content"), type = r.p("type");
        if (to == null) r.json(reply(1, "接收人不存在", null));
        else if (content.isEmpty()) r.json(reply(2, "消息内容不能为空", null));
        else if (!type.equals("2") && !type.equals("3")) r.json(reply(3, "消息类型错误", null));
        else {
            Model.Msg x = new Model.Msg();
            x.id = s.newId();
            x.from = m.uid;
            x.to = to.uid;
            x.type = type;
            x.content = content;
            x.time = StubServer.now();
            s.msgs.add(x);
            r.json(reply(0, "success", Json.obj("id", x.id)));
        }
    }
}
