/*
 * Robolectric tests of the hearing and tinnitus session. The home tab opens the prepare screen
 * (request 16). That screen starts each ear test (11), each tinnitus test (12) and finally the
 * results screen (13), which uploads the log. screen() builds each test screen with its own
 * controller and keeps the controller in a map. giveBack() later destroys the screen and passes
 * its result to the prepare screen's onActivityResult, in the order the system would. press()
 * simulates finger taps on the heard and not-heard buttons, tone() reads the tone generator's
 * fields by reflection, and record() decodes a finished screen's result. Upload results are
 * checked against the shared stub server.
 */
package com.dalralio.musictherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalralio.musictherapy.activity.EarTestingActivity2;
import com.dalralio.musictherapy.activity.MainActivity;
import com.dalralio.musictherapy.activity.QuestionWeb2Activity;
import com.dalralio.musictherapy.activity.TestResultsActivity;
import com.dalralio.musictherapy.model.HZandDBInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import Bean.HZandDBInfoListContainer_Entity;
import Bean.TestLogVo_Entity;
import constants.Constants;
import stubserver.Member;

/**
 * Issue 6: the hearing and tinnitus test session from the home tab, the results screen and its
 * upload, and the evaluation page. Tones are checked as the screens set them (frequency, level).
 */
@RunWith(RobolectricTestRunner.class)
public class HearingTest extends AppTestSupport {

    /**
     * Keys for press(): H taps the "heard" button and N taps the "not heard" button.
     */
    private static final String N = "N", H = "H";

    /**
     * Filled by screen() and drained by giveBack(), so that each test screen's lifecycle can be
     * ended after it finishes.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Test
    public void sessionFromHomeRunsBothEarsBothTinnitusStepsAndUploads() throws Exception {
        // A member of its own, so the log counts asserted later belong to this session.
        Member m = newMember("13611110601");
        MainActivity main = signIn(m.mobile, "123456");
        click(main.findViewById(R.id.textview_ermingceshi));
        // The prepare screen is started for a result with request code 16.
        ShadowActivity.IntentForResult toPrepare = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(16, toPrepare.requestCode);
        Activity prepare = open(toPrepare.intent);

        // no wired headset: the tip, nothing starts
        click(prepare.findViewById(R.id.view_begin));
        assertEquals(prepare.getString(R.string.headset_tip), lastToast());
        ShadowActivity.IntentForResult none = shadowOf(prepare).peekNextStartedActivityForResult();
        // Either nothing was started, or at least not the ear test (request 11).
        assertTrue(none == null || none.requestCode != 11);
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        click(prepare.findViewById(R.id.view_begin));

        // left ear: "not heard, heard, not heard, heard" at each of the six tones records 55 dB
        ShadowActivity.IntentForResult req = shadowOf(prepare).getNextStartedActivityForResult();
        // Request 11 is the ear test. The first one started is for the left ear.
        assertEquals(11, req.requestCode);
        Activity left = screen(req.intent);
        assertEquals("左耳测试", text(left, R.id.tv_ear_title));
        click(left.findViewById(R.id.btn_start));
        // One "not heard" at the first tone leaves it at 1000 Hz and 55 dB.
        press(left, N);
        assertEquals(1000.0, tone(left, "frequency"), 0);
        // The level is stored as an amplitude relative to 90 dB: 10^((55 − 90) / 20) = 10^(−1.75),
        // about 0.0178.
        assertEquals(Math.pow(10, -35 / 20.0), tone(left, "level"), 1e-9);   // 55 of 90 dB
        assertEquals("当前的响度:55.0", text(left, R.id.eartesting_db));
        // Heard, not heard, heard completes the first tone, so the frequency moves to 2000 Hz.
        press(left, H, N, H);
        assertEquals("当前的频率:2000.0", text(left, R.id.eartesting_hz));
        assertEquals(16, ((SeekBar) left.findViewById(R.id.view_seekbar)).getProgress());
        // The loop starts at 1 because the first tone is already done. The same four taps finish
        // each of the other five tones.
        for (int i = 1; i < 6; i++) {
            press(left, N, H, N, H);
        }
        // The record lists tones in test order (1000, 2000, 4000, 8000, 500, 250 Hz), each
        // followed by its recorded level.
        assertEquals(Arrays.asList(1000, 55, 2000, 55, 4000, 55, 8000, 55, 500, 55, 250, 55), record(left));
        giveBack(prepare, req, left);
        assertEquals("完成左耳测试,现在进行右耳测试", lastToast());

        // right ear: "heard, heard, not heard, heard, not heard, heard" records 45 dB
        req = shadowOf(prepare).getNextStartedActivityForResult();
        Activity right = screen(req.intent);
        assertEquals("右耳测试", text(right, R.id.tv_ear_title));
        click(right.findViewById(R.id.btn_start));
        for (int i = 0; i < 6; i++) {
            // Six repetitions, one full pattern per tone, finish the right ear.
            press(right, H, H, N, H, N, H);
        }
        giveBack(prepare, req, right);
        assertEquals("完成听力测试,现在进行耳鸣测试", lastToast());

        // left tinnitus: the slider, then +500 Hz twice and -5 dB; finish returns the tone
        req = shadowOf(prepare).getNextStartedActivityForResult();
        // Request 12 is the tinnitus test, which starts at 4000 Hz.
        assertEquals(12, req.requestCode);
        Activity tinnitus = screen(req.intent);
        assertEquals("4000", text(tinnitus, R.id.tv_frequency));
        ((SeekBar) tinnitus.findViewById(R.id.fine)).setProgress(3900 - 1000);
        // Slider progress 2900 sets the tone to 3000 Hz.
        assertEquals(3000.0, tone(tinnitus, "frequency"), 0);
        click(tinnitus.findViewById(R.id.view_hz_add500));
        click(tinnitus.findViewById(R.id.view_hz_add500));
        click(tinnitus.findViewById(R.id.view_hz_add50));
        click(tinnitus.findViewById(R.id.view_hz_cut50));
        click(tinnitus.findViewById(R.id.view_level_cut5));
        click(tinnitus.findViewById(R.id.view_level_add1));
        click(tinnitus.findViewById(R.id.view_level_cut1));
        // 3000 + 500 + 500 + 50 − 50 = 4000 Hz.
        assertEquals(4000.0, tone(tinnitus, "frequency"), 0);
        assertEquals(Math.pow(10, -45 / 20.0), tone(tinnitus, "level"), 1e-9);
        // The level buttons net −5 dB (−5, +1, −1), leaving 45. Its amplitude, 10^((45 − 90) /
        // 20), matches the line above.
        assertEquals("45", text(tinnitus, R.id.tv_level));
        click(tinnitus.findViewById(R.id.btn_finish));
        giveBack(prepare, req, tinnitus);
        assertEquals("完成左耳耳鸣测试,现在进行右耳耳鸣测试", lastToast());

        // right tinnitus: skip returns 0/0
        req = shadowOf(prepare).getNextStartedActivityForResult();
        Activity tinnitusRight = screen(req.intent);
        clickText(tinnitusRight.getWindow().getDecorView(), tinnitusRight.getString(R.string.question_pass));
        // A skipped step returns 0 Hz. The −1 default shows whether the extra was set at all.
        assertEquals(0.0, shadowOf(tinnitusRight).getResultIntent().getDoubleExtra("tinnitusHZ", -1), 0);
        giveBack(prepare, req, tinnitusRight);

        // results: audiogram texts, upload, the stored log
        req = shadowOf(prepare).getNextStartedActivityForResult();
        // Request 13 is the results screen. The prepare screen finishes as it starts it.
        assertEquals(13, req.requestCode);
        assertTrue(prepare.isFinishing());
        Activity results = open(req.intent);
        // The results screen uploads on opening and reports success with a toast.
        waitFor("the upload", () -> "上传测试结果成功!".equals(lastToast()));
        waitFor("the hearing levels", () -> "左耳：55dB  中度听力损失\n右耳：45dB  中度听力损失".equals(text(results, R.id.tv_results_ear)));
        // A tinnitus level of 0 for the right ear is shown as normal.
        assertEquals("左耳：45dB  4000Hz\n右耳：正常", text(results, R.id.tv_results_tinnitus));
        assertEquals(1, server.testLogs(m.mobile).size());
        // The stored log is fetched through the API with the member's id and token.
        String list = post("/api/testLog/list", "vipId=" + m.vipId + "&vipToken=" + m.token);
        // The stored ear record is itself a JSON string, so its quotes appear escaped inside the
        // response.
        assertTrue(list, list.contains("\"left_ear\":\"{\\\"8000\\\":55,\\\"4000\\\":55,\\\"2000\\\":55,"
                + "\\\"1000\\\":55,\\\"500\\\":55,\\\"250\\\":55}\""));
        assertTrue(list, list.contains("\"right_ear_avg\":45") && list.contains("\"left_frequency\":4000"));

        // "生成方案": the waiting dialog runs to 100 and the screen closes
        clickText(results.getWindow().getDecorView(), "生成方案");
        assertTrue(texts(dialogView()).contains("治疗方案生成中"));
        // Nine seconds of simulated time let the waiting dialog's progress reach 100, which closes
        // the screen.
        passTime(9000);
        assertTrue(results.isFinishing());
    }

    @Test
    public void backInTheMiddleAsksThenTheSessionStartsOverAndVolumeKeysAreBlocked() throws Exception {
        MainActivity main = signIn(MEMBER, PASSWORD);
        click(main.findViewById(R.id.textview_ermingceshi));
        Activity prepare = open(shadowOf(main).getNextStartedActivityForResult().intent);
        Constants.SET_SPU_PLAY_MODE(prepare, true);   // the stored play-mode flag skips the headset check
        click(prepare.findViewById(R.id.view_begin));
        ShadowActivity.IntentForResult req = shadowOf(prepare).getNextStartedActivityForResult();
        Activity left = screen(req.intent);
        click(left.findViewById(R.id.btn_start));
        // Four taps per tone for all six tones finish the left ear.
        for (int i = 0; i < 6; i++) {
            press(left, N, H, N, H);
        }
        giveBack(prepare, req, left);

        req = shadowOf(prepare).getNextStartedActivityForResult();
        Activity right = screen(req.intent);
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Opening an ear test screen sets the music stream to its maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The volume key is consumed (onKeyDown returns true), a toast is shown, and the volume is
        // put back to the maximum.
        assertTrue(right.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(right.getString(R.string.do_not_change_volume), lastToast());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(right.findViewById(R.id.btn_start));
        // The right ear test is left partway through its first tone.
        press(right, N, H);

        // Back does not close the screen; it asks for confirmation first.
        right.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(texts(dialogView()).contains(right.getString(R.string.quit_test)));
        assertFalse(right.isFinishing());
        clickText(dialogView(), "确定");
        assertTrue(right.isFinishing());
        giveBack(prepare, req, right);

        // the cancelled step drops the session: the next start is the left ear again
        click(prepare.findViewById(R.id.view_begin));
        Intent again = shadowOf(prepare).getNextStartedActivityForResult().intent;
        // currentEar 0 marks the left ear.
        assertEquals(0, again.getIntExtra("currentEar", -1));
    }

    @Test
    public void hearingRuleRecordsEdgesAndStepsUpFromFiveDbOnTheLastTone() throws Exception {
        MainActivity main = signIn(MEMBER, PASSWORD);
        click(main.findViewById(R.id.textview_ermingceshi));
        Activity prepare = open(shadowOf(main).getNextStartedActivityForResult().intent);
        Constants.SET_SPU_PLAY_MODE(prepare, true);
        click(prepare.findViewById(R.id.view_begin));
        Activity ear = screen(shadowOf(prepare).getNextStartedActivityForResult().intent);
        click(ear.findViewById(R.id.btn_start));
        // At 1000 Hz, "not heard" every time raises the level to 90 dB, where it is recorded.
        press(ear, N, N, N, N, N, N, N, N, N);   // never heard: 90 dB is recorded
        for (int i = 1; i < 5; i++) {
            // Tones two to five are each recorded at 55 dB.
            press(ear, N, H, N, H);
        }
        press(ear, H, H, H, H, H, H, H, H, H);   // down to 5 dB at 250 Hz
        // 5 dB is stored as 10^((5 − 90) / 20) = 10^(−4.25).
        assertEquals(Math.pow(10, -85 / 20.0), tone(ear, "level"), 1e-12);
        press(ear, N);                           // not heard at 5 dB: one step up, as at every tone
        assertFalse(ear.isFinishing());
        assertEquals("当前的响度:10.0", text(ear, R.id.eartesting_db));
        press(ear, H, H);                        // heard at 5 dB: the lowest level is recorded
        assertTrue(ear.isFinishing());
        // A completed ear test finishes with result code 100.
        assertEquals(100, shadowOf(ear).getResultCode());
        assertEquals(Arrays.asList(1000, 90, 2000, 55, 4000, 55, 8000, 55, 500, 55, 250, 5), record(ear));
    }

    @Test
    public void failedUploadOffersARetryThatSendsAgain() throws Exception {
        Member m = newMember("13611110602");
        MainActivity main = signIn(m.mobile, "123456");
        // A hand-built log: left ear at 30 dB, right ear at 40 dB, left tinnitus 0/0 and right
        // tinnitus 20 dB at 6000 Hz.
        TestLogVo_Entity log = new TestLogVo_Entity();
        log.setLeftRecord(ear(30));
        log.setRightRecord(ear(40));
        log.setLeft_volume(0);
        log.setLeft_frequency(0);
        log.setRight_volume(20);
        log.setRight_frequency(6000);
        String token = m.token;
        // A token the server does not accept makes the first upload fail.
        m.token = "expired";
        // The results screen is opened with the same request code 13 that the session uses.
        ActivityJumpManager.toTestResultsActivity(main, 13, log, true);
        Activity results = open(shadowOf(main).getNextStartedActivityForResult().intent);
        waitFor("the failure dialog", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains("是否重新上传?");
        });
        // The failed attempt stored nothing.
        assertEquals(0, server.testLogs(m.mobile).size());
        // The real token is restored before the retry, so the second upload succeeds.
        m.token = token;
        clickText(dialogView(), "确定");
        waitFor("the retried upload", () -> "上传测试结果成功!".equals(lastToast()));
        assertEquals(1, server.testLogs(m.mobile).size());
        assertEquals(40.0, server.testLogs(m.mobile).get(0).right_ear_avg, 0);
        waitFor("the hearing levels", () -> "左耳：30dB  轻度听力损失\n右耳：40dB  轻度听力损失".equals(text(results, R.id.tv_results_ear)));
        // Left tinnitus 0/0 shows as normal; the right side shows the level and the frequency.
        assertEquals("左耳：正常\n右耳：20dB  6000Hz", text(results, R.id.tv_results_tinnitus));
    }

    @Test
    public void dueEvaluationOpensTheQuestionnairePageAndReturns() throws Exception {
        Member m = newMember("13611110603");
        // An active membership lasting one more day, plus the flag that asks for an evaluation.
        m.vip_status = 1;
        m.vip_time = System.currentTimeMillis() + 86_400_000L;
        m.need_evaluate = 1;
        MainActivity main = signIn(m.mobile, "123456");
        click(main.findViewById(R.id.textview_yinyuezhiliao));
        assertEquals("重测时间已到，请认真完成耳鸣评估(4项)!", lastToast());
        // The questionnaire page is started only after a delay, so simulated time passes before
        // looking for it.
        passTime(600);
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        // Request 10 is the evaluation page.
        assertEquals(10, req.requestCode);
        QuestionWeb2Activity page = open(req.intent);
        String url = shadowOf((WebView) page.findViewById(R.id.question_webview)).getLastLoadedUrl();
        // The page URL carries the member's id and token as query parameters.
        assertEquals(Constants.BASE_URL_H5 + "?vipId=" + m.vipId + "&vipToken=" + m.token, url);
        assertTrue(get(url).contains("请依次完成以下 4 项耳鸣评估"));
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        // Back on the page finishes it with result code 100.
        assertEquals(100, shadowOf(page).getResultCode());
    }

    // ------------------------------------------------------------------ helpers

    /** A new member on the server (its package-private factory), password 123456. */
    static Member newMember(String mobile) throws Exception {
        // An existing member is reused, so repeated calls with the same mobile do not add a second
        // one.
        Member m = server.member(mobile);
        if (m != null) {
            return m;
        }
        // The nickname ends with the mobile number's digits after index 7.
        return server.addMember(mobile, "123456", "听力" + mobile.substring(7));
    }

    /** Presses "heard" (H) / "not heard" (N) as a finger does: down, then up. */
    static void press(Activity a, String... keys) {
        for (String k : keys) {
            View b = a.findViewById(k.equals(H) ? R.id.btn_hear : R.id.btn_no_hear);
            // A touch down at 0 ms and up at 10 ms. The buttons react to the touch pair, not to
            // performClick.
            b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            b.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        // Draining the main looper lets the screen's handlers apply each tap before the caller
        // checks the state.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The tone the screen's generator is set to play now. */
    static double tone(Activity a, String field) throws Exception {
        // The screen keeps its generator in a private field named audio. Both it and the tone
        // field are reached through reflection.
        Field f = a.getClass().getDeclaredField("audio");
        f.setAccessible(true);
        Object audio = f.get(a);
        Field v = audio.getClass().getDeclaredField(field);
        v.setAccessible(true);
        // getDouble requires the named field to be a double, or one that widens to double.
        return v.getDouble(audio);
    }

    /** The finished hearing test's result as Hz, dB pairs in test order. */
    static List<Integer> record(Activity ear) {
        // The result intent is only final once the screen has finished.
        assertTrue(ear.isFinishing());
        HZandDBInfoListContainer_Entity c = (HZandDBInfoListContainer_Entity)
                shadowOf(ear).getResultIntent().getSerializableExtra("earTestRecordList");
        List<Integer> out = new ArrayList<>();
        for (HZandDBInfo i : c.getRecord()) {
            // Hz and dB are cast to int so the list can be compared with plain integer literals.
            out.add((int) i.getHz());
            out.add((int) i.getDb());
        }
        return out;
    }

    /** Opens a test screen, keeping its lifecycle to end it as the system does when it finishes. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T screen(Intent intent) throws Exception {
        // The screen's class comes from the intent's component. setup() runs create, start and
        // resume.
        ActivityController<T> c = Robolectric.buildActivity(
                (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The controller is kept so giveBack() can end this screen's lifecycle later.
        controllers.put(c.get(), c);
        return c.get();
    }

    /** The finished child's result, delivered to the screen that started it (its tone stopped). */
    private void giveBack(Activity parent, ShadowActivity.IntentForResult req, Activity child) {
        assertTrue(child.isFinishing());
        // Pausing, stopping and destroying the screen stops its tone before the parent sees the
        // result.
        controllers.remove(child).pause().stop().destroy();
        // The child's result code and intent are delivered under the original request code, as the
        // system would deliver them.
        shadowOf(parent).callOnActivityResult(req.requestCode, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    static ArrayList<HZandDBInfo> ear(double db) {
        ArrayList<HZandDBInfo> out = new ArrayList<>();
        // Six tones in the same order as the ear test, each at the same level.
        for (double hz : new double[]{1000, 2000, 4000, 8000, 500, 250}) {
            out.add(new HZandDBInfo(hz, db));
        }
        return out;
    }

    static String text(Activity a, int id) {
        // String.valueOf turns the CharSequence, or null, into a String for comparisons.
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        // The form body is sent URL-encoded, in UTF-8.
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return read(c.getInputStream());
    }

    static String get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // An empty stream has no token, so it returns "" rather than throwing.
            return s.hasNext() ? s.next() : "";
        }
    }
}
