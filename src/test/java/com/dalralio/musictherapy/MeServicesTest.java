/*
 * Exercises the me tab's paid services end to end under Robolectric. Each test creates or reuses a
 * member on the shared test server, signs in through the app, opens a screen from the me tab and
 * waits for the list that the server's replies fill. A screen is reached by tapping a view and
 * then opening the intent the previous activity started. That goes through openStarted, or through
 * the local start helper when the test must later pause, resume or destroy the screen through its
 * ActivityController. Server records are read between steps and sometimes changed in place, so
 * later replies follow those changes, while the post helper writes input straight to the server's
 * HTTP API.
 */
package com.dalralio.musictherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalralio.musictherapy.activity.DoctorSearchActivity;
import com.dalralio.musictherapy.activity.IndexMyFragment;
import com.dalralio.musictherapy.activity.MainActivity;
import com.dalralio.musictherapy.activity.MyDoctorListActivity;
import com.dalralio.musictherapy.activity.MyOrderListActivity;
import com.dalralio.musictherapy.activity.MyRecordActivity;
import com.dalralio.musictherapy.activity.MyWebActivity;
import com.dalralio.musictherapy.activity.PatientsSearchActivity;
import com.dalralio.musictherapy.activity.RechargeActivity;
import com.dalralio.musictherapy.activity.SelectPayActivity;
import com.dalralio.musictherapy.activity.TestResultsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.Member;
import stubserver.Model;

/** Issue 8: the me tab's services: recharge and pay, my orders, my records, my doctor, my patients. */
@RunWith(RobolectricTestRunner.class)
public class MeServicesTest extends AppTestSupport {

    /**
     * Tapping the second goods row (index 1) carries that item to the pay screen, whose text must
     * then name it. Finishing with no pay type selected only shows a toast; after the first type
     * is chosen, the screen opens the bill's payUrl in a browser. Over about ten seconds of polls
     * the bill keeps status 0 and the member stays unpaid, so the orders screen lists exactly that
     * one bill with its id, price, pay type and unpaid state.
     */
    @Test
    public void rechargeCreatesABillThatStaysUnpaidAndShowsInMyOrders() {
        Member m = newMember("13611110001", "小红");
        MainActivity main = signIn(m.mobile, "123456");
        View me = meTab(main);
        click(me.findViewById(R.id.textView_huiyuanchongzhi));
        RechargeActivity recharge = openStarted(main);
        ListView goods = recharge.findViewById(R.id.lv_list);
        waitFor("the goods", () -> goods.getCount() == 3);
        assertTrue(texts(goods).containsAll(List.of("月度会员", "季度会员", "年度会员", "￥80.00")));
        tapRow(goods, 1);
        ActivityController<SelectPayActivity> pay = start(started(recharge));
        View screen = pay.get().getWindow().getDecorView();
        ListView types = pay.get().findViewById(R.id.lv_list);
        waitFor("the pay types", () -> types.getCount() == 3);
        assertTrue(texts(screen).toString(), texts(screen).containsAll(List.of("支付宝", "微信支付", "找人代付")));
        assertTrue(texts(screen).toString().contains("季度会员"));

        click(pay.get().findViewById(R.id.textview_finish));
        assertEquals("请选择支付方式!", lastToast());
        tapRow(types, 0);
        click(pay.get().findViewById(R.id.textview_finish));
        // A lambda cannot assign a local variable, so a one-element array carries the found intent
        // out of the wait's condition.
        Intent[] browser = new Intent[1];
        waitFor("the pay page", () -> (browser[0] = started(pay.get())) != null);
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        // The bill is read from the server after the pay click, as the first one listed for this
        // member, so its payUrl is what the browser intent must carry.
        Model.Bill bill = server.bills(m.mobile).get(0);
        assertEquals(bill.payUrl, browser[0].getDataString());
        passTime(5200); // two polls of bill/info: unpaid, the screen stays
        passTime(5000);
        assertEquals(0, bill.status);
        assertFalse(pay.get().isFinishing());
        assertFalse(server.member(m.mobile).paid(System.currentTimeMillis()));
        // Ends the pay screen's life before the orders screen is opened from the me tab.
        pay.pause().stop().destroy();

        click(me.findViewById(R.id.textView_wodedingdan));
        MyOrderListActivity orders = openStarted(main);
        // Rows are read from the refreshable ListView inside the pull-to-refresh widget; items()
        // leaves out its header and footer views.
        ListView rows = ((PullToRefreshListView) orders.findViewById(R.id.pull_lv)).getRefreshableView();
        waitFor("the bill", () -> items(rows) == 1);
        List<String> shown = texts(rows);
        assertTrue(shown.toString(), shown.containsAll(List.of("季度会员", "订单编号:" + bill.billId, "价格￥:80.00元",
                "支付方式:支付宝", "订单状态:待支付")));
    }

    /**
     * Opens the pay screen directly with a goods extra, chooses the third pay type (index 2) and
     * confirms the dialog. The server must then hold an unpaid bill with that pay type name, and
     * the clipboard text must end with the bill's payUrl. Tapping the purchase-agreement row
     * starts MyWebActivity with a link made of BASE_URL_H5_READ plus "useage".
     */
    @Test
    public void payByFriendCopiesTheLinkAndTheAgreementOpens() {
        Member m = newMember("13611110002", "小刚");
        signIn(m.mobile, "123456");
        SelectPayActivity pay = open(payFor("1", "月度会员"));
        ListView types = pay.findViewById(R.id.lv_list);
        waitFor("the pay types", () -> types.getCount() == 3);
        tapRow(types, 2);
        click(pay.findViewById(R.id.textview_finish));
        // The dialog is taken from ShadowDialog's latest one, and the wait also needs it showing
        // and carrying the expected title, so an older dialog cannot satisfy it.
        waitFor("the friend-pay dialog", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains("代付提示");
        });
        clickText(dialogView(), "确定");
        Model.Bill bill = server.bills(m.mobile).get(0);
        assertEquals("找人代付", bill.payTypeName);
        assertEquals(0, bill.status);
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // endsWith rather than equals allows other text placed before the link.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith(bill.payUrl));

        click(pay.findViewById(R.id.linearLayout_goumaixieyi));
        Intent web = started(pay);
        assertEquals(MyWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(constants.Constants.BASE_URL_H5_READ + "useage", web.getStringExtra("link"));
    }

    /**
     * Twenty-one bills are posted before sign-in, one more than a first page of 20, so the second
     * page must hold just one row. Goods ids cycle through 1, 2 and 3 (i = 0 gives 1, i = 4 gives
     * 2), all with pay type id 2.
     */
    @Test
    public void myOrdersPagesThroughTheBills() throws Exception {
        Member m = newMember("13611110003", "小亮");
        for (int i = 0; i < 21; i++) post(m, "/api/bill/create", "goodsId", "" + (1 + i % 3), "payTypeId", "2");
        MainActivity main = signIn(m.mobile, "123456");
        click(meTab(main).findViewById(R.id.textView_wodedingdan));
        MyOrderListActivity orders = openStarted(main);
        ListView rows = ((PullToRefreshListView) orders.findViewById(R.id.pull_lv)).getRefreshableView();
        waitFor("the first page", () -> items(rows) == 20);
        // Selecting the last position scrolls to the end, which makes the list ask for the next
        // page.
        rows.setSelection(rows.getCount() - 1);
        waitFor("the second page", () -> items(rows) == 21);
        // With one header view ahead of the data rows, position 21 is the 21st bill, and it must
        // be the one the server lists first.
        assertEquals(server.bills(m.mobile).get(0).billId, ((Bean.BillVo_Entity) rows.getItemAtPosition(21)).getBillId());
    }

    /**
     * Before sign-in the member is made paid until one day (86,400,000 ms) ahead and given a
     * 600-second play log plus two test logs whose left-ear value at 1000 differs (20 and 21). The
     * records screen lists the two test logs first, and tapping one starts TestResultsActivity
     * with needUpload false. The second table then switches the list to the play log, shown in
     * minutes.
     */
    @Test
    public void myRecordsListTestAndPlayLogsAndATestLogOpensItsResults() throws Exception {
        Member m = newMember("13611110004", "小芳");
        m.vip_status = 1;
        m.vip_time = System.currentTimeMillis() + 86400000L;
        post(m, "/api/playLog/update", "sec", "600");
        for (int i = 0; i < 2; i++)
            post(m, "/api/testLog/add", "left_ear", "{\"1000\":" + (20 + i) + ",\"250\":15}", "right_ear", "{\"1000\":30}",
                    "left_volume", "40", "left_frequency", "4000", "right_volume", "35", "right_frequency", "2000");
        MainActivity main = signIn(m.mobile, "123456");
        click(meTab(main).findViewById(R.id.textView_wodejilu));
        MyRecordActivity records = openStarted(main);
        ListView rows = ((PullToRefreshListView) records.findViewById(R.id.pull_lv)).getRefreshableView();
        waitFor("the test logs", () -> items(rows) == 2);
        assertTrue(texts(records.findViewById(R.id.top_view)).contains("我的记录"));

        tapRow(rows, 1);
        Intent results = started(records);
        assertEquals(TestResultsActivity.class.getName(), results.getComponent().getClassName());
        // The default true makes this fail when the extra is absent, so the records screen must
        // set it to false explicitly.
        assertFalse(results.getBooleanExtra("needUpload", true));
        // Opening the results intent checks that the screen can start from what the records list
        // sends.
        open(results);

        click(records.findViewById(R.id.view_table_2));
        waitFor("the play log", () -> items(rows) == 1 && texts(rows).contains("治疗时长:10分钟"));
    }

    /**
     * A new member has no doctor, so the me tab hides the patients entry and the doctor list shows
     * its empty text. In the search screen, a word matching no doctor empties the list and shows
     * the no_detail string. Choosing the single match binds it on the server, shows a toast and
     * finishes the search screen.
     */
    @Test
    public void myDoctorBindsADoctorFoundBySearch() {
        Member m = newMember("13611110005", "小军");
        MainActivity main = signIn(m.mobile, "123456");
        View me = meTab(main);
        assertEquals(View.GONE, me.findViewById(R.id.textView_wodehuanzhe).getVisibility());
        click(me.findViewById(R.id.textView_wodeyisheng));
        // The doctor list is started through a controller so that pause and resume can be driven
        // later, after the binding.
        ActivityController<MyDoctorListActivity> mine = start(started(main));
        View loadView = mine.get().findViewById(R.id.loadView);
        waitFor("no doctor yet", () -> texts(loadView).contains("暂无信息!"));

        clickText(mine.get().findViewById(R.id.top_view), "更多医生");
        DoctorSearchActivity search = openStarted(mine.get());
        ListView doctors = ((PullToRefreshListView) search.findViewById(R.id.pull_lv)).getRefreshableView();
        waitFor("the doctors", () -> items(doctors) >= 2);
        assertTrue(texts(doctors).containsAll(List.of("王医生", "李医生")));
        EditText box = search.findViewById(R.id.edittext_search);
        box.setText("没有这个医生");
        waitFor("nothing found", () -> items(doctors) == 0
                && texts(search.findViewById(R.id.loadView)).contains(app().getString(R.string.no_detail)));
        box.setText("李");
        waitFor("the found doctor", () -> items(doctors) == 1 && texts(doctors).contains("李医生"));

        clickText(doctors, "选择");
        waitFor("the binding", () -> search.isFinishing());
        assertEquals("绑定成功!", lastToast());
        assertEquals("1003", server.member(m.mobile).doctorId);
        // The list is expected to reload on resume, so the wait needs the newly bound doctor as
        // its only row.
        mine.pause().resume();
        ListView mineRows = ((PullToRefreshListView) mine.get().findViewById(R.id.pull_lv)).getRefreshableView();
        waitFor("my doctor", () -> items(mineRows) == 1 && texts(mineRows).contains("李医生"));
    }

    /**
     * Two members are attached to doctor id "1003", one with a note and one with a test log, and
     * the test signs in with an account it does not create. The patients screen must list both and
     * match a search word against the note or the mobile number. Tapping the match must open that
     * patient's records, titled with the nick.
     */
    @Test
    public void myPatientsAreSearchableAndATapOpensThatPatientsRecords() throws Exception {
        Member a = newMember("13611110006", "病人甲");
        Member b = newMember("13611110007", "病人乙");
        b.note = "耳鸣三年";
        a.doctorId = b.doctorId = "1003";
        post(a, "/api/testLog/add", "left_ear", "{\"1000\":25}", "right_ear", "{\"1000\":30}");
        MainActivity main = signIn("13700000003", "111111");
        View me = meTab(main);
        // For this account the me tab hides the my-doctor entry and shows the patients entry
        // instead.
        assertEquals(View.GONE, me.findViewById(R.id.textView_wodeyisheng).getVisibility());
        click(me.findViewById(R.id.textView_wodehuanzhe));
        PatientsSearchActivity patients = openStarted(main);
        ListView rows = ((PullToRefreshListView) patients.findViewById(R.id.pull_lv)).getRefreshableView();
        waitFor("the patients", () -> texts(rows).containsAll(List.of("病人甲", "病人乙")));
        EditText box = patients.findViewById(R.id.edittext_search);
        box.setText("不存在的患者");
        waitFor("nothing found", () -> items(rows) == 0
                && texts(patients.findViewById(R.id.loadView)).contains(app().getString(R.string.no_detail)));
        box.setText("耳鸣");
        waitFor("the patient by note", () -> items(rows) == 1 && texts(rows).contains("病人乙"));
        box.setText("13611110006");
        waitFor("the patient by mobile", () -> items(rows) == 1 && texts(rows).contains("病人甲"));

        // After the mobile search only one data row is left, and position 1, behind the header, is
        // that row.
        tapRow(rows, 1);
        MyRecordActivity records = openStarted(patients);
        assertTrue(texts(records.findViewById(R.id.top_view)).contains("病人甲的记录"));
        ListView logs = ((PullToRefreshListView) records.findViewById(R.id.pull_lv)).getRefreshableView();
        waitFor("the patient's test log", () -> items(logs) == 1);
    }

    /**
     * The member starts with a doctor. Clearing doctorId on the record the server holds makes the
     * next reply empty. After a pull the empty text must show, and the widget must also leave its
     * refreshing state on that empty reply.
     */
    @Test
    public void pullingMyDoctorAfterTheUnbindingEndsTheRefresh() {
        Member m = newMember("13611110008", "小兰");
        m.doctorId = "1003";
        MainActivity main = signIn(m.mobile, "123456");
        click(meTab(main).findViewById(R.id.textView_wodeyisheng));
        MyDoctorListActivity mine = openStarted(main);
        PullToRefreshListView pull = mine.findViewById(R.id.pull_lv);
        waitFor("my doctor", () -> items(pull.getRefreshableView()) == 1);
        m.doctorId = "";
        OldPointsTest.pull(pull, true);
        waitFor("no doctor now", () -> texts(mine.findViewById(R.id.loadView)).contains("暂无信息!"));
        assertFalse(pull.isRefreshing());
    }

    /**
     * The two words are set back to back, so the reply for the first may arrive after the second
     * is typed. The list must end with the result for the last word only.
     */
    @Test
    public void doctorSearchShowsTheLastTypedWord() {
        signIn(newMember("13611110009", "小雨").mobile, "123456");
        DoctorSearchActivity search = open(new Intent(app(), DoctorSearchActivity.class));
        ListView doctors = ((PullToRefreshListView) search.findViewById(R.id.pull_lv)).getRefreshableView();
        waitFor("the doctors", () -> items(doctors) >= 2);
        EditText box = search.findViewById(R.id.edittext_search);
        box.setText("王");
        box.setText("李"); // typed while the search for 王 runs
        waitFor("the found doctor", () -> items(doctors) == 1 && texts(doctors).contains("李医生"));
    }

    /**
     * A member gets is_doctor 1 and type 2, and 21 other members point their doctorId at its
     * vipId, one more than a page of 20. While the list holds both pages, a tap on textview_all
     * reloads it and a pull-up starts at the same time. The reload must end with exactly the first
     * page and no refresh running, and the next pull-up must bring back the second page rather
     * than skip past it.
     */
    @Test
    public void myPatientsPullUpDuringAReloadSkipsNoPageAndTheLastTypedWordIsSearched() {
        Member d = newMember("13611110030", "医生丙");
        d.is_doctor = 1;
        d.type = 2;
        // The mobiles run from 13611110110 (i = 0) to 13611110130 (i = 20); none equals the
        // doctor's 13611110030.
        for (int i = 0; i < 21; i++) newMember("136111101" + (10 + i), "患者" + i).doctorId = d.vipId;
        MainActivity main = signIn(d.mobile, "123456");
        click(meTab(main).findViewById(R.id.textView_wodehuanzhe));
        PatientsSearchActivity patients = openStarted(main);
        PullToRefreshListView pull = patients.findViewById(R.id.pull_lv);
        ListView rows = pull.getRefreshableView();
        waitFor("the first page", () -> items(rows) == 20);
        rows.setSelection(rows.getCount() - 1);
        waitFor("the second page", () -> items(rows) == 21);
        patients.findViewById(R.id.textview_all).performClick(); // a reload, and meanwhile a pull-up
        OldPointsTest.pull(pull, false);
        waitFor("the reload", () -> items(rows) == 20 && !pull.isRefreshing());
        OldPointsTest.pull(pull, false);
        waitFor("the second page again", () -> items(rows) == 21);

        EditText box = patients.findViewById(R.id.edittext_search);
        box.setText("患者1");
        box.setText("患者20"); // typed while the search for 患者1 runs
        waitFor("the patient", () -> items(rows) == 1 && texts(rows).contains("患者20"));
    }

    // ---------------------------------------------------------------- helpers

    private static Member newMember(String mobile, String nick) {
        // Members live on the shared server across tests, so an existing record for this mobile is
        // reused as it is, with its own password and fields. Only a new record gets the password
        // "123456".
        Member m = server.member(mobile);
        if (m == null) m = server.addMember(mobile, "123456", nick);
        return m;
    }

    /** The me tab's view. */
    private static View meTab(MainActivity main) {
        // Tapping the tab view shows the me fragment, which is then looked up by its TAG so that
        // the tests can find the entries in its root view.
        click(main.findViewById(R.id.view_index_user));
        return main.getSupportFragmentManager().findFragmentByTag(IndexMyFragment.TAG).getView();
    }

    private static Intent payFor(String goodsId, String name) {
        // Only the goods id and name are set. The pay screen reads the entity under
        // MACRO.NORMAL_OBJ, so the test can skip the recharge list.
        Bean.GoodsVo_Entity g = new Bean.GoodsVo_Entity();
        g.setGoodsId(goodsId);
        g.setName(name);
        return new Intent(app(), SelectPayActivity.class).putExtra(constants.MACRO.NORMAL_OBJ, g);
    }

    /** A screen whose later life (resume, destroy) the test drives. */
    private static <T extends Activity> ActivityController<T> start(Intent intent) {
        // The activity class is loaded by the name in the intent's component, so the intent must
        // be explicit; an unknown name fails the test with an AssertionError.
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume. Idling the main looper
            // then runs the work those steps posted, before the controller is returned.
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static int items(ListView lv) {
        // Counts data rows only: with one header and one footer, a getCount() of 22 gives 20
        // items.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static void tapRow(ListView lv, int position) {
        // The position is a ListView position, so with one header view the first data row is 1.
        DiscoverTest.tapRow(lv, position);
    }

    /** Test input made straight through the server's API, signed in as the member. */
    private static void post(Member m, String path, String... kv) throws Exception {
        // A member with no token gets "test-" plus its vipId, stored on the record. The form body
        // starts "vipId=<id>&vipToken=<token>" and then adds each key-value pair, so kv needs an
        // even length, and only the values are URL-encoded as UTF-8; ("sec", "600") appends
        // "&sec=600".
        if (m.token == null) m.token = "test-" + m.vipId;
        StringBuilder body = new StringBuilder("vipId=" + m.vipId + "&vipToken=" + m.token);
        for (int i = 0; i < kv.length; i += 2)
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply must contain "statusCode":200, and the reply itself becomes the failure
        // message.
        assertTrue(reply, reply.contains("\"statusCode\":200"));
    }
}
