/*
 * Robolectric tests for the older doctor-side screens: the patient list, the patient detail with
 * its record tabs, two chat screens, notifications and recommended doctors. `MessageimActivity`
 * works over `/user/message_*`, and `ChatMessageActivity` works over `user_message_send.php`.
 * Members come from `OldAccountTest.newMember` and become doctors or bound patients by editing
 * their stub-server records. Records and messages are seeded over HTTP with `OldAccountTest.post`
 * before the screen opens after `oldSignIn`. Many tests cut the network through the
 * `ConnectivityManager` shadow, start pull-to-refresh or RecyclerView scroll states through
 * reflection, or move the clock, and then wait on adapter counts. One test swaps the thread pool
 * of the static HTTP client in `ClientApi` and restores it in a finally block.
 */
package com.dalralio.musictherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.dalralio.musictherapy.activity.BigImgBrowse;
import com.dalralio.musictherapy.activity.ChatMessageActivity;
import com.dalralio.musictherapy.activity.DoctorPatientActivity;
import com.dalralio.musictherapy.activity.MessageActivity;
import com.dalralio.musictherapy.activity.MessageDetailActivity;
import com.dalralio.musictherapy.activity.MessageimActivity;
import com.dalralio.musictherapy.activity.PatientDetialActivity;
import com.dalralio.musictherapy.activity.RecommendDoctorActivity;
import com.dalralio.musictherapy.activity.TestQuestionFragment;
import com.dalralio.musictherapy.activity.TestRecordFragment;
import com.dalralio.musictherapy.activity.TreatRecordFragment;
import com.dalralio.musictherapy.model.DoctorPatientModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Member;

/** The older doctor, patient and message screens (issue 10), each started by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OldDoctorTest extends AppTestSupport {

    /**
     * Registers a member with the password "doctor1", then sets `is_doctor` to 1 and `type` to 2
     * on its stub record. The doctor tests then sign in with that mobile and password.
     */
    static Member newDoctor() throws Exception {
        Member d = server.member(OldAccountTest.newMember("doctor1"));
        d.is_doctor = 1;
        d.type = 2;
        return d;
    }

    /** A new patient registered with the doctor's code (so bound to that doctor). */
    static Member newPatient(Member doctor) throws Exception {
        Member p = server.member(OldAccountTest.newMember("patient1"));
        // Binding is done directly on the record, by storing the doctor's vipId as the patient's
        // doctorId; a null doctor leaves the patient unbound.
        if (doctor != null) p.doctorId = doctor.vipId;
        return p;
    }

    /**
     * Posts a message through the newer API. The type is "3" when the sender's `is_doctor` is 1
     * and "2" otherwise, and the content is URL-encoded.
     */
    static void say(Member from, Member to, String text) throws Exception {
        OldAccountTest.post("/user/message_add/", "uid=" + from.uid + "&to_uid=" + to.uid + "&content="
                + URLEncoder.encode(text, "UTF-8") + "&type=" + (from.is_doctor == 1 ? "3" : "2"));
    }

    /**
     * Returns null until the screen has set an adapter on that RecyclerView, which is why the
     * waits check for null first.
     */
    static RecyclerView.Adapter<?> rows(Activity a, int id) {
        return ((RecyclerView) a.findViewById(id)).getAdapter();
    }

    /** A person's fling to the end of the list: the list scrolls there and comes to rest. */
    static void scrollToEnd(RecyclerView rv) throws Exception {
        // The jump to the last position only sticks after a layout pass. A fixed 480×800 measure
        // and layout lets the layout manager place the rows at the end.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        // `setScrollState` is private, so it is called through reflection. Going from dragging to
        // idle fires the scroll-state listeners, and the screens load their next page from that
        // listener.
        java.lang.reflect.Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(rv, RecyclerView.SCROLL_STATE_DRAGGING);
        state.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * Needs the fragment's view to exist, since the list is looked up inside it.
     */
    static ListAdapter listOf(Fragment f) {
        return rowsOf((PullToRefreshListView) f.getView().findViewById(R.id.pull_lv));
    }

    /** The screen's own list adapter (the pull-to-refresh list wraps it with its loading row). */
    static ListAdapter rowsOf(PullToRefreshListView pull) {
        // The pull-to-refresh list wraps the screen's adapter in a `HeaderViewListAdapter`. The
        // counts the tests check come from the wrapped adapter, so the extra loading row is left
        // out.
        return ((android.widget.HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    static Fragment fragment(FragmentActivity a, Class<?> type) {
        // Returns the first attached support fragment of that type, or null before the pager has
        // created it; the waits check for that null.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }

    @Test
    public void doctorSeesPatientsPageByPageAndOpensOne() throws Exception {
        Member d = newDoctor();
        List<Member> patients = new ArrayList<>();
        // Thirteen patients make one full page of 12 plus a second page of 1.
        for (int i = 0; i < 13; i++) patients.add(newPatient(d));
        OldAccountTest.oldSignIn(d.mobile, "doctor1");
        DoctorPatientActivity list = open(new Intent(app(), DoctorPatientActivity.class));
        waitFor("the first page", () -> rows(list, R.id.id_doctorpatient_recyclerview) != null
                && rows(list, R.id.id_doctorpatient_recyclerview).getItemCount() == 12);
        RecyclerView rv = list.findViewById(R.id.id_doctorpatient_recyclerview);
        scrollToEnd(rv);
        waitFor("the second page", () -> rv.getAdapter().getItemCount() == 13);
        // A second scroll at the end must not append the last page again. The always-true wait
        // gives a repeated load the chance to arrive before the count of 13 is checked.
        scrollToEnd(rv);
        passTime(500);
        waitFor("no second copy", () -> true);
        assertEquals(13, rv.getAdapter().getItemCount());
        // After the jump to the top, a new layout is needed so that position 0 has a view.
        rv.scrollToPosition(0);
        rv.layout(0, 0, 480, 800);
        View row = rv.getLayoutManager().findViewByPosition(0);
        // The first patient registered is expected in the top row, with the nickname shown after
        // its label.
        assertEquals("昵称：" + patients.get(0).nick, ((TextView) row.findViewById(R.id.doctorpatient_item_nickname)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.doctorpatient_item_crtime)).getText().toString().startsWith("注册时间：20"));
        // Tapping a row starts the detail screen with the doctor's uid and the patient's model,
        // without opening it.
        row.findViewById(R.id.doctorpatient_item_rootview).performClick();
        Intent detail = started(list);
        assertEquals(d.uid, detail.getStringExtra("uid"));
        assertEquals(patients.get(0).uid, ((DoctorPatientModel) detail.getSerializableExtra("patient")).getUid());
    }

    @Test
    public void patientDetailShowsTheThreeRecordTabs() throws Exception {
        Member d = newDoctor();
        Member p = newPatient(d);
        p.vip_status = 1;
        // The multiplication is done in long: 86400000 × 30 = 2592000000 ms (thirty days), which
        // is more than `Integer.MAX_VALUE`.
        p.vip_time = System.currentTimeMillis() + 86400000L * 30;
        // The patient signs in through the newer API only to get the vipId and token that the two
        // record posts below need.
        JSONObject vip = new JSONObject(OldAccountTest.post("/api/vip/login", "mobile=" + p.mobile + "&password=patient1"))
                .getJSONObject("result");
        String auth = "vipId=" + vip.getString("vipId") + "&vipToken=" + vip.getString("token");
        // The ear maps are JSON objects, so they are URL-encoded into the form body.
        OldAccountTest.post("/api/testLog/add", auth + "&left_ear=" + URLEncoder.encode("{\"1000\":30,\"4000\":45}", "UTF-8")
                + "&right_ear=" + URLEncoder.encode("{\"1000\":25}", "UTF-8") + "&left_ear_avg=37&left_volume=40&left_frequency=4000"
                + "&right_ear_avg=25&right_volume=30&right_frequency=1000");
        // Logs 600 seconds of play. The treatment tab's text is later expected to contain "10"
        // (600 / 60).
        OldAccountTest.post("/api/playLog/update", auth + "&type=1&sec=600");
        OldAccountTest.post("/mosjoyapi/audiocure/user_survey_op.php", "uid=" + p.uid + "&survey_result=2&survey_user_result=3");
        OldAccountTest.oldSignIn(d.mobile, "doctor1");
        DoctorPatientModel model = new DoctorPatientModel();
        model.setUid(p.uid);
        model.setNickname(p.nick);
        PatientDetialActivity detail = open(new Intent(app(), PatientDetialActivity.class).putExtra("uid", d.uid).putExtra("patient", model));
        List<String> tabs = texts(detail.findViewById(R.id.patientdetail_indicator));
        // The indicator's texts give the three tabs in order.
        assertEquals("[测试记录, 治疗记录, 问卷记录]", tabs.toString());
        waitFor("the test record", () -> fragment(detail, TestRecordFragment.class) != null
                && listOf(fragment(detail, TestRecordFragment.class)).getCount() == 1);
        // Once the third tab is chosen, the second and third tabs' fragments both exist and each
        // lists its single record.
        clickText(detail.findViewById(R.id.patientdetail_indicator), "问卷记录");
        waitFor("the treatment record", () -> fragment(detail, TreatRecordFragment.class) != null
                && listOf(fragment(detail, TreatRecordFragment.class)).getCount() == 1);
        waitFor("the questionnaire record", () -> fragment(detail, TestQuestionFragment.class) != null
                && listOf(fragment(detail, TestQuestionFragment.class)).getCount() == 1);
        assertTrue(texts(fragment(detail, TreatRecordFragment.class).getView()).toString(),
                texts(fragment(detail, TreatRecordFragment.class).getView()).toString().contains("10"));
        clickText(detail.getWindow().getDecorView(), "留言");
        // The message button starts `MessageimActivity` for this patient, without opening it.
        Intent chat = started(detail);
        assertTrue(chat.getComponent().getClassName().endsWith("MessageimActivity"));
        assertEquals(p.uid, ((DoctorPatientModel) chat.getSerializableExtra("patient")).getUid());
    }

    @Test
    public void questionnaireTabPullUpAfterAFailedOneLoadsTheFailedPage() throws Exception {
        Member d = newDoctor();
        Member p = newPatient(d);
        // Seven surveys make a first page of 5 and a second page of 2.
        for (int i = 0; i < 7; i++) {
            OldAccountTest.post("/mosjoyapi/audiocure/user_survey_op.php", "uid=" + p.uid + "&survey_result=" + i + "&survey_user_result=1");
        }
        OldAccountTest.oldSignIn(d.mobile, "doctor1");
        DoctorPatientModel model = new DoctorPatientModel();
        model.setUid(p.uid);
        PatientDetialActivity detail = open(new Intent(app(), PatientDetialActivity.class).putExtra("uid", d.uid).putExtra("patient", model));
        clickText(detail.findViewById(R.id.patientdetail_indicator), "问卷记录");
        waitFor("the first page", () -> fragment(detail, TestQuestionFragment.class) != null
                && listOf(fragment(detail, TestQuestionFragment.class)).getCount() == 5);
        PullToRefreshListView pull = fragment(detail, TestQuestionFragment.class).getView().findViewById(R.id.pull_lv);
        // `startRefresh` is private in the pull-to-refresh library, so it is called through
        // reflection to act like a pull.
        java.lang.reflect.Method start = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredMethod("startRefresh", boolean.class);
        start.setAccessible(true);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The first pull is made offline and only toasts `not_network`. Its page must not count as
        // loaded.
        shadowOf(cm).setActiveNetworkInfo(null);
        start.invoke(pull, false);
        assertEquals(app().getString(R.string.not_network), lastToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        start.invoke(pull, false);
        // After the network comes back, the next pull brings the full 7, 5 + 2. If the failed page
        // had been skipped, the count would stay at 5.
        waitFor("the second page", () -> listOf(fragment(detail, TestQuestionFragment.class)).getCount() == 7);
    }

    @Test
    public void questionnaireTabOpenedOfflineSaysSo() throws Exception {
        Member d = newDoctor();
        DoctorPatientModel model = new DoctorPatientModel();
        model.setUid(newPatient(d).uid);
        OldAccountTest.oldSignIn(d.mobile, "doctor1");
        PatientDetialActivity detail = open(new Intent(app(), PatientDetialActivity.class).putExtra("uid", d.uid).putExtra("patient", model));
        // The network is cut after the screen opens, so only choosing the questionnaire tab meets
        // it and toasts `not_network`.
        shadowOf((android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickText(detail.findViewById(R.id.patientdetail_indicator), "问卷记录");
        assertEquals(app().getString(R.string.not_network), lastToast());
    }

    @Test
    public void patientPageLeftBeforeItsRecordRepliesArriveDoesNotCrash() throws Exception {
        Member d = newDoctor();
        DoctorPatientModel model = new DoctorPatientModel();
        model.setUid(newPatient(d).uid);
        OldAccountTest.oldSignIn(d.mobile, "doctor1");
        // The app's requests wait behind a gate until the page has gone.
        java.lang.reflect.Field client = com.dalralio.musictherapy.business.ClientApi.class.getDeclaredField("client");
        client.setAccessible(true);
        com.loopj.android.http.AsyncHttpClient http = (com.loopj.android.http.AsyncHttpClient) client.get(null);
        // The library's own pool is kept to be restored in the finally block. The single-thread
        // executor runs the gate task first, so every request submitted after it queues behind it.
        java.util.concurrent.ExecutorService pool = http.getThreadPool(), held = java.util.concurrent.Executors.newSingleThreadExecutor();
        java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
        held.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        http.setThreadPool(held);
        try {
            // `setup()` takes the screen through create, start and resume, so its record fragments
            // send their requests, which are now held.
            ActivityController<PatientDetialActivity> detail = Robolectric.buildActivity(PatientDetialActivity.class,
                    new Intent(app(), PatientDetialActivity.class).putExtra("uid", d.uid).putExtra("patient", model)).setup();
            assertTrue(fragment(detail.get(), TreatRecordFragment.class) != null);
            // The screen is destroyed before the gate opens, so each reply is handled after the
            // page has gone.
            detail.pause().stop().destroy();
            gate.countDown();
            // Shutting down still lets the queued requests run. Waiting for termination keeps
            // their replies inside this test.
            held.shutdown();
            waitFor("the record replies", held::isTerminated);
        } finally {
            // The client is shared by every test, so its usual pool must come back even when an
            // assertion fails.
            http.setThreadPool(pool);
        }
    }

    @Test
    public void doctorAndPatientExchangeMessages() throws Exception {
        Member d = newDoctor();
        Member p = newPatient(d);
        DoctorPatientModel model = new DoctorPatientModel();
        model.setUid(p.uid);
        model.setNickname(p.nick);
        OldAccountTest.oldSignIn(d.mobile, "doctor1");
        MessageimActivity doc = open(new Intent(app(), MessageimActivity.class).putExtra("uid", d.uid).putExtra("patient", model));
        assertEquals(p.nick, ((TextView) doc.findViewById(R.id.messageim_talkname_tv)).getText().toString());
        // With no messages yet, the chat shows its `laoding_fail` view.
        waitFor("the empty chat", () -> doc.findViewById(R.id.laoding_fail).getVisibility() == View.VISIBLE);
        click(doc.findViewById(R.id.messageim_sendcontent_bt)); // nothing typed: nothing sent
        ((EditText) doc.findViewById(R.id.messageim_sendcontent_et)).setText("请每天听半小时");
        click(doc.findViewById(R.id.messageim_sendcontent_bt));
        // A sent message shows as the chat's single row, and the input box is cleared.
        waitFor("the sent message", () -> rows(doc, R.id.messageim_rcy).getItemCount() == 1);
        assertEquals("", ((EditText) doc.findViewById(R.id.messageim_sendcontent_et)).getText().toString());

        // Ten messages from the patient plus the doctor's one make 11 in this conversation.
        for (int i = 1; i <= 10; i++) say(p, d, "第" + i + "条");
        OldAccountTest.oldSignIn(p.mobile, "patient1");
        // Opened with no extras, the patient's chat finds its own counterpart.
        MessageimActivity pat = open(new Intent(app(), MessageimActivity.class));
        // Only the newest 10 of the 11 messages are shown at first.
        waitFor("the newest page", () -> rows(pat, R.id.messageim_rcy).getItemCount() == 10);
        Thread.sleep(1300); // the poll's first run, after 1 s
        waitFor("the poll", () -> true);
        // The first poll must not add copies of rows already shown.
        assertEquals(10, rows(pat, R.id.messageim_rcy).getItemCount());
        android.support.v4.widget.SwipeRefreshLayout sw = pat.findViewById(R.id.messageim_sw);
        // `mListener` is private, so the refresh listener is fetched through reflection and called
        // as a pull would call it, with the spinner set first.
        java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        sw.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(sw)).onRefresh();
        // The pull brings in the eleventh message, the doctor's; a second pull finds nothing older
        // and only stops the spinner.
        waitFor("the older message", () -> rows(pat, R.id.messageim_rcy).getItemCount() == 11);
        sw.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(sw)).onRefresh();
        waitFor("nothing older", () -> !sw.isRefreshing());
        assertEquals(11, rows(pat, R.id.messageim_rcy).getItemCount());
        RecyclerView rv = pat.findViewById(R.id.messageim_rcy);
        rv.scrollToPosition(0);
        // A 2000-pixel layout makes sure position 0 has a view to read from.
        rv.layout(0, 0, 480, 2000);
        assertEquals("请每天听半小时", ((TextView) rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.messageim_talkcontent)).getText().toString());
        ((EditText) pat.findViewById(R.id.messageim_sendcontent_et)).setText("好的，谢谢医生");
        click(pat.findViewById(R.id.messageim_sendcontent_bt));
        // The reply is checked on the server through the doctor's notification list.
        waitFor("the reply on the server", () -> lastTo(d).equals("好的，谢谢医生"));
        // After sending, the list reloads the newest page: 12 messages, of which 10 are shown.
        waitFor("the newest page again", () -> rows(pat, R.id.messageim_rcy).getItemCount() == 10);
        clickText(pat.getWindow().getDecorView(), "更多医生");
        // The "more doctors" button starts a screen for a result with request code 24, passing the
        // doctor's invite code.
        ShadowActivity.IntentForResult more = shadowOf(pat).getNextStartedActivityForResult();
        assertEquals(24, more.requestCode);
        assertEquals(d.code, more.intent.getStringExtra("code"));
    }

    /** The latest message the doctor received, through the notification list of the server. */
    static String lastTo(Member m) {
        try {
            // Asks for one item from page 1 of the member's notification list and returns "" when
            // the data array is empty. Any failure becomes an `AssertionError`, so the method can
            // be used inside a wait's lambda.
            JSONObject o = new JSONObject(OldAccountTest.post("/user/message_list/", "uid=" + m.uid + "&page=1&pagesize=1"));
            return o.getJSONArray("data").length() == 0 ? "" : o.getJSONArray("data").getJSONObject(0).getString("content");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void recommendedDoctorsSearchBindUnbindAndScan() throws Exception {
        Member d = newDoctor();
        Member p = newPatient(null);
        OldAccountTest.oldSignIn(p.mobile, "patient1");
        // The empty "code" extra means no invite code is given in advance.
        RecommendDoctorActivity rec = open(new Intent(app(), RecommendDoctorActivity.class).putExtra("code", ""));
        ListView lv = ((PullToRefreshListView) rec.findViewById(R.id.pull_lv)).getRefreshableView();
        ListAdapter docs = rowsOf(rec.findViewById(R.id.pull_lv));
        // More than one doctor is expected because earlier tests leave their doctors on the shared
        // stub server.
        waitFor("the doctors", () -> docs.getCount() > 1);
        ((EditText) rec.findViewById(R.id.et_search)).setText(d.code);
        assertEquals(1, docs.getCount());
        View row = docs.getView(0, null, lv);
        assertEquals(d.nick, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        clickText(row, "选择");
        waitFor("the binding", () -> d.vipId.equals(p.doctorId));
        // The row is built again after binding, so the click below reaches the row's new cancel
        // button.
        row = docs.getView(0, null, lv);
        clickText(row, "取消");
        // Unbinding leaves the patient's doctorId empty, not null.
        waitFor("the unbinding", () -> p.doctorId.isEmpty());

        // The top bar's right icon starts the scanner for a result with request code 2.
        click(((com.dalralio.musictherapy.widget.TopBarView) rec.findViewById(R.id.top_bar)).getIv_right());
        ShadowActivity.IntentForResult scan = shadowOf(rec).getNextStartedActivityForResult();
        assertEquals(2, scan.requestCode);
        Activity scanner = open(scan.intent);
        assertTrue(texts(scanner.getWindow().getDecorView()).toString().contains("摄像头"));
        // An unknown scanned code is refused with a toast and the screen stays open.
        shadowOf(rec).receiveResult(scan.intent, 100, new Intent().putExtra("qrCode", "NOSUCHCODE"));
        waitFor("the refusal", () -> "推荐码不存在".equals(lastToast()));
        // A scanned registration link binds through the invite code in its `invitation_code`
        // parameter. The screen then finishes with result code 100 and toasts `binding_success`.
        shadowOf(rec).receiveResult(scan.intent, 100,
                new Intent().putExtra("qrCode", "http://www.app.example/api/static/reg.html?invitation_code=" + d.code));
        waitFor("the scanned binding", rec::isFinishing);
        assertEquals(d.vipId, p.doctorId);
        assertEquals(100, shadowOf(rec).getResultCode());
        assertEquals(rec.getString(R.string.binding_success), lastToast());
    }

    @Test
    public void aPatientPageThatFailedOfflineLoadsOnTheNextScroll() throws Exception {
        Member d = newDoctor();
        for (int i = 0; i < 13; i++) newPatient(d);
        OldAccountTest.oldSignIn(d.mobile, "doctor1");
        DoctorPatientActivity list = open(new Intent(app(), DoctorPatientActivity.class));
        waitFor("the first page", () -> rows(list, R.id.id_doctorpatient_recyclerview) != null
                && rows(list, R.id.id_doctorpatient_recyclerview).getItemCount() == 12);
        RecyclerView rv = list.findViewById(R.id.id_doctorpatient_recyclerview);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollToEnd(rv);
        assertEquals(list.getString(R.string.not_network), lastToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        scrollToEnd(rv);
        waitFor("the second page", () -> rv.getAdapter().getItemCount() == 13);
    }

    @Test
    public void aScannedBindingWhileOfflineClosesItsProgress() throws Exception {
        Member d = newDoctor();
        OldAccountTest.oldSignIn(newPatient(null).mobile, "patient1");
        RecommendDoctorActivity rec = open(new Intent(app(), RecommendDoctorActivity.class).putExtra("code", ""));
        click(((com.dalralio.musictherapy.widget.TopBarView) rec.findViewById(R.id.top_bar)).getIv_right());
        Intent scan = shadowOf(rec).getNextStartedActivityForResult().intent;
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // An offline scan result must toast `not_network` and leave the latest dialog closed.
        shadowOf(rec).receiveResult(scan, 100, new Intent().putExtra("qrCode", d.code));
        assertEquals(rec.getString(R.string.not_network), lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void olderChatWithTextImagesAndTheBigPicture() throws Exception {
        Member d = newDoctor();
        Member p = newPatient(d);
        for (int i = 1; i <= 11; i++) {
            if (i <= 3) Thread.sleep(1100); // send_time has whole seconds: the oldest two stand apart
            OldAccountTest.post("/mosjoyapi/audiocure/user_message_send.php", "sendfrom=" + d.uid + "&fid=" + p.uid
                    + "&message=" + URLEncoder.encode("医生第" + i + "条", "UTF-8") + "&message_type=0");
        }
        // A message to a second patient of the same doctor must not appear in this chat.
        OldAccountTest.post("/mosjoyapi/audiocure/user_message_send.php", "sendfrom=" + d.uid + "&fid=" + newPatient(d).uid + "&message=other&message_type=0");
        OldAccountTest.oldSignIn(p.mobile, "patient1");
        ChatMessageActivity chat = open(new Intent(app(), ChatMessageActivity.class).putExtra("otherId", d.uid).putExtra("otherName", d.nick));
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.pull_lv)).getRefreshableView();
        ListAdapter lv = rowsOf(chat.findViewById(R.id.pull_lv));
        // Only the newest 10 of the 11 messages show, so the last row holds the eleventh.
        waitFor("the newest ten", () -> lv.getCount() == 10);
        assertEquals("医生第11条", ((com.dalralio.musictherapy.model.ChatEntity) lv.getItem(9)).getChatContent()); // not the other patient's
        ((EditText) OldAccountTest.first(chat.getWindow().getDecorView(), EditText.class)).setText("收到"); // the box, not a row's chat_content
        // Sending adds the new text as the eleventh row.
        click(chat.findViewById(R.id.chat_send));
        waitFor("the sent text", () -> lv.getCount() == 11);
        assertEquals("发送成功", lastToast());
        // pull from the top: the older message goes in front
        PullToRefreshListView pull = chat.findViewById(R.id.pull_lv);
        java.lang.reflect.Method start = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredMethod("startRefresh", boolean.class);
        start.setAccessible(true);
        // A pull from the top loads the one older message into index 0, which makes 12 rows.
        start.invoke(pull, true);
        waitFor("the older message", () -> lv.getCount() == 12);
        assertEquals("医生第1条", ((com.dalralio.musictherapy.model.ChatEntity) lv.getItem(0)).getChatContent());
        // the doctor answers; the 5 s poll brings it
        OldAccountTest.post("/mosjoyapi/audiocure/user_message_send.php", "sendfrom=" + d.uid + "&fid=" + p.uid + "&message=ok&message_type=0");
        // The one-second pause gives the answer a later whole-second send_time than the messages
        // before it. The five seconds of clock then trigger the poll that brings it in as row 13.
        Thread.sleep(1100);
        passTime(5000);
        waitFor("the polled answer", () -> lv.getCount() == 13);
        ShadowActivity.IntentForResult camera = takePhoto(chat);
        assertEquals(4, camera.requestCode);
        // Delivering the camera result uploads the JPEG that `takePhoto` wrote. The picture
        // arrives as row 14, at index 13.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor("the sent picture", () -> "发送图片成功".equals(lastToast()));
        waitFor("the picture row", () -> lv.getCount() == 14);
        View imgRow = lv.getView(13, null, list);
        ImageView img = imgRow.findViewById(R.id.chat_img);
        // Tapping the picture starts the big-picture screen with a one-item URL list that points
        // under "/uploads/".
        img.performClick();
        Intent big = started(chat);
        ArrayList<String> urls = big.getStringArrayListExtra("imgUrlArr");
        assertEquals(1, urls.size());
        assertTrue(urls.get(0), urls.get(0).contains("/uploads/"));
        BigImgBrowse browse = open(big);
        // A single picture gives one page and one indicator dot.
        assertEquals(1, ((android.widget.LinearLayout) browse.findViewById(R.id.pointlayout)).getChildCount());
        assertEquals(1, ((android.support.v4.view.PagerAdapter) ((android.support.v4.view.ViewPager) browse.findViewById(R.id.viewpager)).getAdapter()).getCount());
    }

    /** A photo from the camera, through the chat's picture button; the result is not yet given back. */
    static ShadowActivity.IntentForResult takePhoto(ChatMessageActivity chat) throws Exception {
        // Starting the camera while the photo's folder exists has Android scan the file:// output
        // into the MediaStore, which Robolectric answers with null: an earlier test's folder goes first
        File dir = new File(AppConst.SDCARD + "/MusicTherapyProject/salesReturnImg"), old[] = dir.listFiles();
        // The files go first because `File.delete` fails on a folder that is not empty.
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        dir.delete();
        java.lang.reflect.Field box = ChatMessageActivity.class.getDeclaredField("chat_img"); // the bar's, not a row's chat_img
        box.setAccessible(true);
        // Opens the picture popup, and the photograph item then starts the camera for a result.
        click((View) box.get(chat));
        clickPopup(chat, R.id.tv_photograph);
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        // The photo path comes from the camera intent's `EXTRA_OUTPUT` URI. The folder has to be
        // made again because it was deleted above.
        File photo = new File(((android.net.Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        // Writes a 40×30 JPEG at quality 90 where the camera would have saved its photo.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream os = new FileOutputStream(photo)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, os);
        }
        return camera;
    }

    static ActivityController<ChatMessageActivity> chatWith(Member other) {
        // Returns the controller, not the activity, so callers can drive the chat through pause,
        // stop, restart and recreate.
        return Robolectric.buildActivity(ChatMessageActivity.class, new Intent(app(), ChatMessageActivity.class).putExtra("otherId", other.uid)).setup();
    }

    static void oldSay(Member from, Member to, String text) throws Exception {
        // The text goes into the body unencoded, so callers pass plain ASCII words only.
        OldAccountTest.post("/mosjoyapi/audiocure/user_message_send.php", "sendfrom=" + from.uid + "&fid=" + to.uid + "&message=" + text + "&message_type=0");
    }

    @Test
    public void olderChatAfterANetworkDropDropsTheSendingDialogAndPollsOn() throws Exception {
        Member d = newDoctor();
        Member p = newPatient(d);
        oldSay(d, p, "hi");
        OldAccountTest.oldSignIn(p.mobile, "patient1");
        ChatMessageActivity chat = chatWith(d).get();
        ListAdapter lv = rowsOf(chat.findViewById(R.id.pull_lv));
        // One earlier message makes one row.
        waitFor("the first page", () -> lv.getCount() == 1);
        ShadowActivity.IntentForResult camera = takePhoto(chat);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // An offline photo result toasts `not_network` and closes the sending dialog.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(chat.getString(R.string.not_network), lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        passTime(5000); // a poll fails as well
        shadowOf(cm).setActiveNetworkInfo(net);
        // Once the network is back, the next poll picks up the new message as the second row.
        oldSay(d, p, "ok");
        passTime(5000);
        waitFor("the next poll", () -> lv.getCount() == 2);
    }

    @Test
    public void olderChatPollsOnlyWhileShown() throws Exception {
        Member d = newDoctor();
        Member p = newPatient(d);
        OldAccountTest.oldSignIn(p.mobile, "patient1");
        ActivityController<ChatMessageActivity> c = chatWith(d);
        ListAdapter lv = rowsOf(c.get().findViewById(R.id.pull_lv));
        ((EditText) OldAccountTest.first(c.get().getWindow().getDecorView(), EditText.class)).setText("收到");
        click(c.get().findViewById(R.id.chat_send));
        c.pause().stop(); // left while the send is under way
        // A send already under way still finishes while the screen is stopped, adding its row.
        waitFor("the sent text", () -> lv.getCount() == 1);
        // While the screen is stopped, five seconds of clock and a real pause must bring no poll,
        // so the count stays 1.
        oldSay(d, p, "ok");
        passTime(5000);
        Thread.sleep(500);
        waitFor("no poll", () -> true);
        assertEquals(1, lv.getCount());
        // Back on screen, polling resumes and the waiting message arrives.
        c.restart().resume();
        passTime(5000);
        waitFor("the poll again", () -> lv.getCount() == 2);
    }

    @Test
    public void olderChatPollWithoutTheSessionCookieGoesOn() throws Exception {
        Member d = newDoctor();
        OldAccountTest.oldSignIn(newPatient(d).mobile, "patient1");
        endTheProcess(); // the app comes back signed in; its new HTTP client has no session cookie
        // The test passes if handling the refused poll reply does not throw.
        chatWith(d);
        passTime(5000); // the poll is refused ("请先登录"), a reply that holds no list
        Thread.sleep(500);
        waitFor("the poll's reply", () -> true);
    }

    @Test
    public void olderChatCameraResultReachingARecreatedScreen() throws Exception {
        Member d = newDoctor();
        OldAccountTest.oldSignIn(newPatient(d).mobile, "patient1");
        ActivityController<ChatMessageActivity> c = chatWith(d);
        ShadowActivity.IntentForResult camera = takePhoto(c.get());
        c.recreate(); // turned while the camera was up: the photo's path is gone with the old screen
        // The test passes if delivering the result to the recreated screen does not throw.
        shadowOf(c.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    static void clickPopup(Activity a, int id) {
        // Takes the application's latest popup, requires it to be showing, and clicks the view
        // with that id inside its content.
        android.widget.PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop != null && pop.isShowing());
        click(pop.getContentView().findViewById(id));
    }

    @Test
    public void notificationsReadOneThenIgnoreAll() throws Exception {
        Member d = newDoctor();
        Member p = newPatient(d);
        say(p, d, "医生您好");
        say(p, d, "耳鸣好多了");
        OldAccountTest.oldSignIn(d.mobile, "doctor1");
        MessageActivity msgs = open(new Intent(app(), MessageActivity.class));
        RecyclerView rv = msgs.findViewById(R.id.id_message_recyclerview);
        // The doctor's two notifications come from the patient's two messages.
        waitFor("the notifications", () -> rv.getAdapter().getItemCount() == 2);
        // A layout pass is needed before `unread` can find any row views.
        rv.layout(0, 0, 480, 800);
        assertEquals(2, unread(rv));
        View first = rv.getLayoutManager().findViewByPosition(0);
        // The newest notification is at the top.
        assertEquals("耳鸣好多了", ((TextView) first.findViewById(R.id.message_item_content)).getText().toString());
        // Tapping the content starts the detail screen, titled with the patient's nickname.
        first.findViewById(R.id.message_item_content).performClick();
        Intent detail = started(msgs);
        assertEquals(p.nick, detail.getStringExtra("mtitle"));
        MessageDetailActivity shown = open(detail);
        // The detail screen shows the text with its leading spaces and tab.
        assertTrue(texts(shown.getWindow().getDecorView()).contains("  \t耳鸣好多了"));
        waitFor("one read", () -> {
            // The list refreshes after the detail is read, so each check lays it out again before
            // counting.
            rv.layout(0, 0, 480, 800);
            return rv.getAdapter().getItemCount() == 2 && unread(rv) == 1;
        });
        // Ignoring all marks both notifications read while keeping both rows.
        clickText(msgs.getWindow().getDecorView(), "忽略全部");
        waitFor("all read", () -> {
            rv.layout(0, 0, 480, 800);
            return rv.getAdapter().getItemCount() == 2 && unread(rv) == 0;
        });
    }

    @Test
    public void notificationsLoadTheNextPageAtTheEnd() throws Exception {
        Member d = newDoctor();
        Member p = newPatient(d);
        // Thirteen notifications make a first page of 12; scrolling to the end brings the
        // thirteenth.
        for (int i = 1; i <= 13; i++) say(p, d, "第" + i + "条");
        OldAccountTest.oldSignIn(d.mobile, "doctor1");
        MessageActivity msgs = open(new Intent(app(), MessageActivity.class));
        RecyclerView rv = msgs.findViewById(R.id.id_message_recyclerview);
        waitFor("the first page", () -> rv.getAdapter().getItemCount() == 12);
        scrollToEnd(rv);
        waitFor("the second page", () -> rv.getAdapter().getItemCount() == 13);
    }

    /**
     * Counts laid-out rows whose dot was made from the `pinkcycle` drawable. Only attached
     * children are checked, so callers lay the list out first. The set of adapter positions makes
     * sure a position that has more than one attached child view is counted once.
     */
    static int unread(RecyclerView rv) {
        int n = 0;
        HashSet<Integer> seen = new HashSet<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            ImageView dot = rv.getChildAt(i).findViewById(R.id.message_item_pic);
            if (seen.add(rv.getChildAdapterPosition(rv.getChildAt(i)))
                    && shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.pinkcycle) n++;
        }
        return n;
    }
}
