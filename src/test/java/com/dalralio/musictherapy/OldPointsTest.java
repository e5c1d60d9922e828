/*
 * Robolectric tests for the legacy points, cure-package, recharge, payment and commission screens,
 * run against the test `server` and app provided by AppTestSupport. Each test gets a member,
 * either one registered through form posts to the server or the doctor account already on it, and
 * can set points or balance directly on the server's Member record. It then signs in through
 * BaseLoginActivity.startUserLogin, so MyApplication's UserInfo holds the uid that the screens
 * send. Each screen is opened by an explicit intent and driven through its views, dialogs, popups
 * and list gestures, and the test checks both the UI text and the server's Member afterwards.
 * Sign-in must finish before a screen opens, and the static counter `next` keeps each registered
 * mobile distinct.
 */
package com.dalralio.musictherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalralio.musictherapy.activity.BaseLoginActivity;
import com.dalralio.musictherapy.activity.BuyCureActivity;
import com.dalralio.musictherapy.activity.BuyingActivity;
import com.dalralio.musictherapy.activity.CashOutActivity;
import com.dalralio.musictherapy.activity.ChargesDetailActivity;
import com.dalralio.musictherapy.activity.ChargesOutActivity;
import com.dalralio.musictherapy.activity.MyFunActivity;
import com.dalralio.musictherapy.activity.PayActivity;
import com.dalralio.musictherapy.activity.RechargeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Member;

/**
 * The older points, cure-package and commission screens (issue 11). Nothing in the current app
 * starts them, so each is opened by an explicit intent after the old API's phone sign-in
 * (BaseLoginActivity.startUserLogin), which fills the UserInfo whose uid they send.
 */
@RunWith(RobolectricTestRunner.class)
public class OldPointsTest extends AppTestSupport {
    static final String PW = "pw1234";
    static final String DOCTOR = "13900000002", DOCTOR_PW = "654321";
    /**
     * Seeded from System.nanoTime so separate runs against one server are unlikely to repeat
     * mobiles; only newMember advances it, under the class lock.
     */
    private static int next = (int) (System.nanoTime() % 9000);

    // ------------------------------------------------------------------ helpers

    /** A new member, registered on the stand-in server as the register screen does. */
    static String newMember(String prefix) {
        String mobile;
        // The lock makes read-and-increment of the shared static counter atomic if tests run in
        // parallel.
        synchronized (OldPointsTest.class) {
            // Zero-pads the counter to seven digits, e.g. prefix "1366" with next = 42 gives
            // "13660000042"; a counter past 9999999 would yield a longer number.
            mobile = prefix + String.format("%07d", next++);
        }
        // The SMS request comes first so the server holds a code for lastSmsCode to return in the
        // registration post.
        post("/api/etc/send_sms", "mobile", mobile, "type", "2");
        // substring(7) of an 11-character mobile is its last four digits, e.g. "0042", so each
        // nick differs.
        post("/api/vip/reg", "mobile", mobile, "password", PW, "nick", "新人" + mobile.substring(7),
                "smsYzm", server.lastSmsCode(mobile));
        // post only proves the HTTP exchange succeeded, so registration is confirmed by looking
        // the member up on the server.
        if (server.member(mobile) == null) throw new AssertionError("not registered: " + mobile);
        return mobile;
    }

    /**
     * kv alternates field names and values; an odd count reads past the array and surfaces as an
     * AssertionError from the catch.
     */
    static void post(String path, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                // Only values are URL-encoded; names are appended as given, and a leading "&" is
                // skipped on the first pair.
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response sends the request and makes an error status throw; the body
            // itself is discarded.
            c.getInputStream().close();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The old API's phone sign-in, through the app's own BaseLoginActivity. */
    static void oldSignIn(String mobile, String password) {
        app();
        BaseLoginActivity login = Robolectric.buildActivity(BaseLoginActivity.class).setup().get();
        login.startUserLogin(mobile, password);
        // startUserLogin completes asynchronously, so the wait ends once UserInfo's uid is
        // non-empty, which assumes it was empty before.
        waitFor("the old sign-in", () -> !MyApplication.getInstance().getUserInfo().getUid().isEmpty());
    }

    /**
     * Extras go in as name/value string pairs only; screens that read an int extra are opened with
     * open(Intent) instead, as incomeDetails and cashOutAndItsRecord do.
     */
    static <T extends Activity> T openScreen(Class<T> cls, String... extras) {
        Intent i = new Intent(app(), cls);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return open(i);
    }

    static void tapRow(ListView lv, int position) {
        // Idling the main looper after the click runs whatever the item handler posted, such as
        // starting the next activity.
        shadowOf(lv).performItemClick(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A finger drag on the list: down pulls from the top (refresh), up pulls at the end (more). */
    static void pull(PullToRefreshListView v, boolean down) {
        long t = SystemClock.uptimeMillis();
        // Down drags y from 100 to 700, passing 400 midway; up is the reverse, so the list sees a
        // 600-pixel pull either way.
        float from = down ? 100 : 700, to = down ? 700 : 100;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ jobs

    /** Cure packages, a tap to the buy page, buying with enough points: points and membership move. */
    @Test
    public void buyCurePackageWithPoints() {
        String m = newMember("1366");
        // Points are set on the server before sign-in so the login reply carries 500 into
        // UserInfo.
        server.member(m).points = 500;
        oldSignIn(m, PW);
        BuyCureActivity list = openScreen(BuyCureActivity.class);
        ListView lv = list.findViewById(R.id.lv_list);
        // The package list and the member's points load separately, so both are awaited before
        // checking the rows.
        waitFor("two packages and the points",
                () -> lv.getAdapter().getCount() == 2 && MyApplication.getInstance().getUserInfo().getJifen() == 500);
        assertTrue(texts(lv).containsAll(java.util.Arrays.asList("30天治疗方案", "VIP30天", "300积分", "90天治疗方案", "800积分")));

        tapRow(lv, 0);
        // Row 0 is the 30-day package; openStarted builds the activity the tap started.
        BuyingActivity buying = openStarted(list);
        assertTrue(text(buying, R.id.tv_txt).contains("为期30天"));
        click(buying.findViewById(R.id.tv_buy));
        assertTrue(texts(dialogView()).toString().contains("您目前有：500积分"));
        clickText(dialogView(), "确定");
        waitFor("the purchase", () -> "购买成功".equals(lastToast()));
        assertTrue(buying.isFinishing());
        Member sm = server.member(m);
        // 500 held minus the 300-point price leaves 200.
        assertEquals(200, sm.points, 0);
        // 29L keeps the product in long: 29 × 86400000 = 2,505,600,000 overflows an int; the
        // membership must still be paid 29 days from now.
        assertTrue(sm.paid(System.currentTimeMillis() + 29L * 86400000));
    }

    /** Too few points: the buy page offers recharge with the price and the points. */
    @Test
    public void tooFewPointsOffersRecharge() {
        String m = newMember("1366");
        server.member(m).points = 100;
        oldSignIn(m, PW);
        BuyCureActivity list = openScreen(BuyCureActivity.class);
        ListView lv = list.findViewById(R.id.lv_list);
        waitFor("packages and points",
                () -> lv.getAdapter().getCount() == 2 && MyApplication.getInstance().getUserInfo().getJifen() == 100);
        // Row 1 is the 800-point package, more than the 100 held.
        tapRow(lv, 1);
        BuyingActivity buying = openStarted(list);
        click(buying.findViewById(R.id.tv_buy));
        assertTrue(texts(dialogView()).toString().contains("需要800积分"));
        clickText(dialogView(), "确定");
        Intent recharge = started(buying);
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        // The recharge intent carries the price and the points held as int extras, 800 and 100.
        assertEquals(800, recharge.getIntExtra("chapterJiFen", 0));
        assertEquals(100, recharge.getIntExtra("userJiFen", 0));
        // Declining to buy leaves the server's points untouched.
        assertEquals(100, server.member(m).points, 0);
    }

    /**
     * My points, its links, and the points recharge (issue 18): the products, a tap opens the
     * payment page on an unpaid order, the member stays signed in with the same points, and
     * closing the page tells MyFunActivity to show the points held now.
     */
    @Test
    public void myPointsLinksAndRechargeToAnUnpaidPayPage() throws Exception {
        String m = newMember("1366");
        server.member(m).points = 120;
        oldSignIn(m, PW);
        MyFunActivity fun = openScreen(MyFunActivity.class);
        // tv_fun shows the points as a bare number once UserInfo has loaded.
        waitFor("the points", () -> "120".equals(text(fun, R.id.tv_fun)));
        click(fun.findViewById(R.id.tv_buy));
        assertEquals(BuyCureActivity.class.getName(), started(fun).getComponent().getClassName());
        click(fun.findViewById(R.id.view_to_recharge));
        RechargeActivity recharge = openStarted(fun);
        ListView products = recharge.findViewById(R.id.lv_list);
        waitFor("the points products", () -> products.getAdapter().getCount() > 0);
        assertTrue(texts(products).contains("100积分"));
        tapRow(products, 0);
        // A one-element array lets the lambda store the started intent, since captured locals must
        // be effectively final.
        Intent[] next = new Intent[1];
        waitFor("the payment page", () -> (next[0] = started(recharge)) != null);
        Intent payIntent = next[0];
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
        // The test posts payinfo to the link itself to see the page PayActivity's WebView would
        // load.
        HttpURLConnection c = (HttpURLConnection) new URL(payIntent.getStringExtra("link")).openConnection();
        c.setDoOutput(true); // PayActivity posts payinfo to the link
        try (OutputStream os = c.getOutputStream()) {
            os.write(payIntent.getStringExtra("payinfo").getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole response as one token.
        String page = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("100积分") && page.contains("待支付"));
        assertTrue(MyApplication.getInstance().getIsLogin());
        // The order is unpaid, so the points stay at 120.
        assertEquals(120, server.member(m).points, 0);

        // the payment page and its progress
        org.robolectric.android.controller.ActivityController<PayActivity> payController =
                Robolectric.buildActivity(PayActivity.class, payIntent).setup();
        PayActivity pay = payController.get();
        WebView web = pay.findViewById(R.id.mywebview);
        View progress = pay.findViewById(R.id.load_progress);
        // Progress below 100 keeps the bar visible; reaching 100 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        // (its back/forward/refresh bar, rl_foot, is set GONE by the code: not reachable)
        assertEquals(View.GONE, pay.findViewById(R.id.rl_foot).getVisibility());

        click(((com.dalralio.musictherapy.widget.TopBarView) pay.findViewById(R.id.top_view)).getIv_left());
        assertTrue(pay.isFinishing());
        // Finishing alone does not run the teardown, so the lifecycle is driven to destroy and the
        // looper idled before looking for the UpdateFund broadcast.
        payController.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> MyFunActivity.UpdateFund.equals(i.getAction())));
        // After the broadcast, MyFunActivity still shows 120 because nothing was paid.
        assertEquals("120", text(fun, R.id.tv_fun));
        // Closing the payment page does not close the recharge screen beneath it.
        assertFalse(recharge.isFinishing());
    }

    /** Balance and points; details for a doctor; the cash-out popup's points exchange. */
    @Test
    public void chargesOutForDoctor() {
        // The doctor account already exists on the server; nothing is registered.
        oldSignIn(DOCTOR, DOCTOR_PW);
        ChargesOutActivity out = openScreen(ChargesOutActivity.class);
        // The screen shows the balance with two decimals, so the expected text is formatted the
        // same way.
        String balance = String.format("%.2f", server.member(DOCTOR).balance);
        waitFor("balance and points", () -> balance.equals(text(out, R.id.tv_balance)));
        assertEquals(String.valueOf(server.member(DOCTOR).points), text(out, R.id.tv_jifun));
        click(out.findViewById(R.id.ll_detail));
        Intent detail = started(out);
        assertEquals(ChargesDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Type 1 is the income list that incomeDetails exercises.
        assertEquals(1, detail.getIntExtra("type", 0));

        click(out.findViewById(R.id.ll_cash_out));
        // The cash-out tap shows a popup rather than starting an activity.
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals(java.util.Arrays.asList("换购积分", "取消"), texts(pop.getContentView()));
        clickText(pop.getContentView(), "换购积分");
        // Choosing the exchange dismisses the popup before starting RechargeActivity.
        assertFalse(pop.isShowing());
        assertEquals(RechargeActivity.class.getName(), started(out).getComponent().getClassName());
    }

    @Test
    public void chargesOutDetailsRefusedToPatient() {
        String m = newMember("1366");
        oldSignIn(m, PW);
        ChargesOutActivity out = openScreen(ChargesOutActivity.class);
        // Waits for the balance so the account has loaded before details is tapped.
        waitFor("balance", () -> text(out, R.id.tv_balance).length() > 0);
        click(out.findViewById(R.id.ll_detail));
        assertEquals("非医生用户不可查看", lastToast());
        // A non-doctor gets only the toast; no activity is started.
        assertEquals(null, started(out));
    }

    /** Type 1: the income list with its header; pull down reloads, pull up finds no more. */
    @Test
    public void incomeDetails() {
        oldSignIn(DOCTOR, DOCTOR_PW);
        // The type extra must be an int, so openScreen's string extras cannot be used.
        ChargesDetailActivity d = open(new Intent(app(), ChargesDetailActivity.class).putExtra("type", 1));
        PullToRefreshListView lv = d.findViewById(R.id.pull_lv);
        waitFor("the income rows", () -> d.list.size() > 0);
        int rows = d.list.size();
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_top).getVisibility());
        assertTrue(text(d, R.id.tv_people_num).startsWith("患者数量："));
        double sum = 0;
        // The header total is the sum of every row's cash_num, formatted to two decimals.
        for (com.dalralio.musictherapy.model.ChargesDetail c : d.list) sum += Double.parseDouble(c.getCash_num());
        assertEquals(String.format("汇总：%.2f", sum), text(d, R.id.tv_cash_num));
        assertTrue(texts(lv).toString().contains("小明"));
        pull(lv, false);
        // Concatenating with "" turns a missing toast into "null", so the comparison cannot throw.
        waitFor("no more", () -> ("" + lastToast()).equals(d.getString(R.string.l_no_more_data)));
        assertEquals(rows, d.list.size());
        pull(lv, true);
        waitFor("the reload", () -> !lv.isRefreshing());
        // The pull-down reload replaces the rows rather than adding to them.
        assertEquals(rows, d.list.size());
    }

    /**
     * Cash-out: the code's checks (account, amount over the balance), the confirmation, the
     * request, then the record in the withdrawal list (type 2, empty picture before).
     */
    @Test
    public void cashOutAndItsRecord() {
        String m = newMember("1366");
        // Only a doctor account reaches the withdrawal flow; the balance is set directly on the
        // server.
        server.member(m).is_doctor = 1;
        server.member(m).balance = 50; // as patients' payments leave it
        oldSignIn(m, PW);
        // Type 2 is the withdrawal list, empty before any cash-out.
        ChargesDetailActivity empty = open(new Intent(app(), ChargesDetailActivity.class).putExtra("type", 2));
        waitFor("the empty list", () -> texts(empty.findViewById(R.id.loadView)).contains("你还没有提现记录"));

        // cash_can carries the balance as a string and is shown unchanged.
        CashOutActivity cash = openScreen(CashOutActivity.class, "cash_can", "50.00");
        assertEquals("50.00", text(cash, R.id.tv_balance));
        click(cash.findViewById(R.id.tv_post));
        assertEquals("请输入支付宝账号", lastToast());
        ((TextView) cash.findViewById(R.id.et_account)).setText("pay@example.com");
        ((TextView) cash.findViewById(R.id.et_num)).setText("60");
        click(cash.findViewById(R.id.tv_post));
        assertEquals("提现金额不能大于余额", lastToast());
        ((TextView) cash.findViewById(R.id.et_num)).setText("20");
        click(cash.findViewById(R.id.tv_post));
        assertTrue(texts(dialogView()).contains("请再次确认支付账号!"));
        // The confirmation dialog has its own tv_post, which sends the request.
        click(dialogView().findViewById(R.id.tv_post));
        waitFor("the submission", () -> "提交成功".equals(lastToast()));
        // 50 minus the 20 withdrawn leaves 30.
        assertEquals(30, server.member(m).balance, 1e-9);

        // The top bar's right text opens the withdrawal records.
        click(((com.dalralio.musictherapy.widget.TopBarView) cash.findViewById(R.id.top_bar)).getTv_right());
        ChargesDetailActivity records = openStarted(cash);
        waitFor("the record", () -> records.list.size() == 1);
        assertTrue(texts(records.findViewById(R.id.pull_lv)).toString().contains("20"));
    }
}
