/*
 * Robolectric tests for the legacy hearing-test, result-explanation, history, trend-chart and
 * questionnaire screens, each opened by an explicit intent. Where a screen needs a member,
 * oldLogin writes that member's uid straight into MyApplication's UserInfo instead of signing in.
 * HearingTest supplies press, record, text, newMember and post, which answer tones and talk to the
 * server. This file's pull calls PullToRefreshBase's private startRefresh by reflection instead of
 * dispatching touches, and addPlay writes play time into the server's private playSec map. Tests
 * check views, adapters, toasts, result codes, the local DbSqlHelper store and what the server
 * returns afterwards.
 */
package com.dalralio.musictherapy;

import static com.dalralio.musictherapy.HearingTest.press;
import static com.dalralio.musictherapy.HearingTest.record;
import static com.dalralio.musictherapy.HearingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalralio.musictherapy.activity.DetailActivity;
import com.dalralio.musictherapy.activity.EarTestingActivity;
import com.dalralio.musictherapy.activity.PlaceholderFragment;
import com.dalralio.musictherapy.activity.QuestionnaireJilu;
import com.dalralio.musictherapy.activity.QuestionnaireSurvey2;
import com.dalralio.musictherapy.activity.RecordingActivity;
import com.dalralio.musictherapy.activity.TrendActivity;
import com.dalralio.musictherapy.db.DbSqlHelper;
import com.dalralio.musictherapy.model.QuestionTestRecord;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lecho.lib.hellocharts.view.ColumnChartView;
import stubserver.Member;

/**
 * Issue 13: the older screens no route reaches, each started by an explicit intent with the extras
 * its code reads, as the old login left the member (UserInfo's uid).
 */
@RunWith(RobolectricTestRunner.class)
public class OldTestScreensTest extends AppTestSupport {

    /**
     * Answer codes for press, as its inline comments use them: H counts as heard, N as a miss.
     */
    private static final String N = "N", H = "H";

    @Test
    public void firstHearingTestRunsOneEarOverSevenTones() {
        // currentEar 1 selects the ear named in the title checked next.
        Activity ear = open(new Intent(app(), EarTestingActivity.class).putExtra("currentEar", 1));
        assertEquals("右耳测试", text(ear, R.id.tv_ear_title));
        click(ear.findViewById(R.id.btn_start));
        // On tone 1 (125 Hz), ten H answers step the level down to 5 dB, so 5 is recorded.
        press(ear, H, H, H, H, H, H, H, H, H, H);   // heard down to 5 dB: 5 is recorded
        for (int i = 1; i < 6; i++) {
            // For tones 2 to 6 (250 to 4000 Hz), a miss followed by a heard answer records 55
            // each.
            press(ear, N, H);                       // the first "heard" after a miss records 55
        }
        // On tone 7 (8000 Hz), nine H answers reach 5 dB, then a miss raises the level, so the
        // test is not yet done.
        press(ear, H, H, H, H, H, H, H, H, H, N);   // a miss at 5 dB on the last tone steps up
        assertFalse(ear.isFinishing());
        press(ear, H);
        // The final heard answer records 10 for 8000 Hz and finishes with result code 100; record
        // returns frequency/level pairs for all seven tones.
        assertEquals(100, shadowOf(ear).getResultCode());
        assertEquals(Arrays.asList(125, 5, 250, 55, 500, 55, 1000, 55, 2000, 55, 4000, 55, 8000, 10), record(ear));
    }

    @Test
    public void detailShowsTheResultExplanationsAsColouredParagraphs() {
        Activity detail = open(new Intent(app(), DetailActivity.class));
        LinearLayout tvs = detail.findViewById(R.id.layout_tvs);
        waitFor("the explanations", () -> tvs.getChildCount() > 0);
        // There are six explanation paragraphs, each built as its own TextView.
        assertEquals(6, tvs.getChildCount());
        CharSequence first = ((TextView) tvs.getChildAt(0)).getText();
        assertTrue(first.toString().startsWith("听力正常:您的听力在正常范围内"));
        ForegroundColorSpan[] spans = ((Spanned) first).getSpans(0, first.length(), ForegroundColorSpan.class);
        assertEquals(Color.parseColor("#F99A7A"), spans[0].getForegroundColor());
        // The colour span covers only the label up to and including the colon.
        assertEquals("听力正常:".length(), ((Spanned) first).getSpanEnd(spans[0]));
    }

    @Test
    public void recordingListsTheHistoryPagedAndOpensAResult() throws Exception {
        oldLogin(server.member(MEMBER));
        Activity rec = open(new Intent(app(), RecordingActivity.class));
        PullToRefreshBase<?> pull = rec.findViewById(R.id.pull_lv);
        ListView list = (ListView) pull.getRefreshableView();
        waitFor("the records", () -> list.getAdapter().getCount() > 1);
        // The adapter holds one item beyond the records, hence the minus one here and below.
        int records = list.getAdapter().getCount() - 1;
        assertEquals(server.testLogs(MEMBER).size(), records);
        pull(pull, false);
        waitFor("the next page", () -> getString(R.string.l_no_more_data).equals(lastToast()));
        assertEquals(records, list.getAdapter().getCount() - 1);

        // Index records is the last record row; its tinnitus line is checked before opening it.
        View row = list.getAdapter().getView(records, null, list);   // the oldest one: the seed's
        assertTrue(texts(row).toString(), texts(row).contains("左耳：40dB  4000Hz\n右耳：45dB  6000Hz"));
        list.performItemClick(row, records, records);
        Activity results = openStarted(rec);
        assertEquals("左耳：20dB  听力正常\n右耳：23dB  听力正常", text(results, R.id.tv_results_ear));
        assertEquals("左耳：40dB  4000Hz\n右耳：45dB  6000Hz", text(results, R.id.tv_results_tinnitus));
    }

    @Test
    public void trendShowsWeekAndMonthColumnsAndTheLoadFailure() throws Exception {
        Member m = HearingTest.newMember("13611110611");
        oldLogin(m);
        // 30 minutes today plus 12 minutes two days ago total the 42 minutes expected for both
        // week and month.
        addPlay(m, 0, 30 * 60);
        addPlay(m, 2, 12 * 60);
        TrendActivity trend = open(new Intent(app(), TrendActivity.class));
        View root = trend.getWindow().getDecorView();
        waitFor("the week", () -> texts(root).contains("您本周累计治疗时长：42分钟"));
        click(trend.findViewById(R.id.view_table_2));
        waitFor("the month", () -> texts(root).contains("您本月累计治疗时长：42分钟"));
        assertEquals(View.VISIBLE, trend.findViewById(R.id.table_line_2).getVisibility());
        assertEquals(View.INVISIBLE, trend.findViewById(R.id.table_line_1).getVisibility());
        android.view.ViewGroup pager = trend.findViewById(R.id.computer_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ColumnChartView chart = pager.getChildAt(i).findViewById(R.id.chart);
            int days = chart.getColumnChartData().getColumns().size();
            // The week chart has 7 columns and the month chart 32.
            assertTrue(days == 7 || days == 32);
            assertEquals(12f, chart.getColumnChartData().getColumns().get(2).getValues().get(0).getValue(), 0);
        }
        assertEquals(2, pager.getChildCount());
        // a pager drops a far page's view and makes it again: the month is shown again
        androidx.fragment.app.FragmentManager fm = trend.getSupportFragmentManager();
        androidx.fragment.app.Fragment month = fm.getFragments().stream().filter(f -> f instanceof PlaceholderFragment).findFirst().get();
        // Detaching and re-attaching rebuilds the fragment's view, as a pager does, and the month
        // total must reappear.
        fm.beginTransaction().detach(month).commitNow();
        fm.beginTransaction().attach(month).commitNow();
        assertTrue(texts(month.getView()).contains("您本月累计治疗时长：42分钟"));

        // With no active network, a newly opened screen shows the failure text and the not-network
        // toast.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TrendActivity offline = open(new Intent(app(), TrendActivity.class));
        assertTrue(texts(offline.getWindow().getDecorView()).contains("加载失败!"));
        assertEquals(getString(R.string.not_network), lastToast());
    }

    @Test
    public void questionnaireNeedsAnswersScoresUploadsSavesAndIsListed() throws Exception {
        Member m = HearingTest.newMember("13611110612");
        oldLogin(m);
        QuestionnaireSurvey2 q = open(new Intent(app(), QuestionnaireSurvey2.class));
        // Next without an answer is refused with a toast and stays on question 1.
        click(q.findViewById(R.id.btn_next));
        assertEquals("请先选择答案", lastToast());
        assertTrue(text(q, R.id.tv_question).startsWith("1.题目："));
        RadioGroup answers = q.findViewById(R.id.rg_answer);
        for (int i = 0; i < 25; i++) {
            // 25 answers of option B at 2 points each score 50.
            answers.getChildAt(1).performClick();                  // B: 有时, 2 points
            click(q.findViewById(R.id.btn_next));
        }
        assertTrue(text(q, R.id.tv_question).startsWith("26.题目：自我评估"));
        // Child 5 of the group is the self-assessment value 6.
        answers.getChildAt(5).performClick();                      // 6分
        click(q.findViewById(R.id.btn_ok));
        assertTrue(texts(dialogView()).toString(),
                texts(dialogView()).stream().anyMatch(t -> t.startsWith("问卷得分：50   自我评估：6")));
        // The score is already in the local database while the dialog is still open.
        List<QuestionTestRecord> saved = DbSqlHelper.getInstance(q).getAllQuestionTestRecord(m.uid);
        assertEquals(50, saved.get(0).getScore1());
        clickText(dialogView(), "确定");
        assertEquals(100, shadowOf(q).getResultCode());
        waitFor("the upload", () -> uploaded(m));

        QuestionnaireJilu jilu = open(new Intent(app(), QuestionnaireJilu.class));
        PullToRefreshBase<?> pull = jilu.findViewById(R.id.pull_lv);
        ListView list = (ListView) pull.getRefreshableView();
        // One record plus the extra adapter item makes 2.
        waitFor("the scores", () -> list.getAdapter().getCount() == 2);
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("问卷得分：50分\n自我评估：6分"));
        pull(pull, true);
        waitFor("the refresh", () -> !pull.isRefreshing());
        assertEquals(2, list.getAdapter().getCount());
        pull(pull, false);
        waitFor("more", () -> getString(R.string.l_no_more_data).equals(lastToast()));
    }

    @Test
    public void questionnairePullUpAfterAFailedOneLoadsTheFailedPage() throws Exception {
        Member m = HearingTest.newMember("13611110613");
        oldLogin(m);
        for (int i = 0; i < 7; i++) {
            // Seven surveys put the member past one page of five.
            HearingTest.post("/mosjoyapi/audiocure/user_survey_op.php", "uid=" + m.uid + "&survey_result=" + i + "&survey_user_result=1");
        }
        QuestionnaireJilu jilu = open(new Intent(app(), QuestionnaireJilu.class));
        PullToRefreshBase<?> pull = jilu.findViewById(R.id.pull_lv);
        ListView list = (ListView) pull.getRefreshableView();
        // The first page shows five records plus the extra item, making 6.
        waitFor("the first page", () -> list.getAdapter().getCount() == 6);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(pull, false);
        // Offline, pull-up only toasts and loads nothing.
        assertEquals(getString(R.string.not_network), lastToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        pull(pull, false);
        // Back online, pull-up loads the page that failed, the remaining two records: 7 + 1 = 8.
        waitFor("the second page", () -> list.getAdapter().getCount() == 8);
    }

    // ------------------------------------------------------------------ helpers

    /** What the old sign-in left: the member's uid in MyApplication's UserInfo. */
    private static void oldLogin(Member m) {
        app();
        // Only the uid is set; every other UserInfo field keeps whatever it already held.
        MyApplication.getInstance().getUserInfo().setUid(m.uid);
    }

    private static String getString(int id) {
        return app().getString(id);
    }

    /** A pull down (true) or up (false) on the list, as the finger's release starts it. */
    private static void pull(PullToRefreshBase<?> view, boolean down) throws Exception {
        Method start = PullToRefreshBase.class.getDeclaredMethod("startRefresh", boolean.class);
        start.setAccessible(true);
        // startRefresh must report true, meaning the refresh started.
        assertTrue((Boolean) start.invoke(view, down));
    }

    /** Play time the server has counted for the member, some days ago (its private per-day map). */
    @SuppressWarnings("unchecked")
    private static void addPlay(Member m, int daysAgo, int seconds) throws Exception {
        // playSec maps a member's vipId to day strings (yyyy-MM-dd) and seconds played.
        Field f = server.getClass().getDeclaredField("playSec");
        f.setAccessible(true);
        Calendar c = Calendar.getInstance();
        // Counts days back from today in the device calendar.
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        // Writes happen while holding the server object's lock; put replaces any value already
        // stored for that day.
        synchronized (server) {
            ((Map<String, TreeMap<String, Integer>>) f.get(server)).computeIfAbsent(m.vipId, k -> new TreeMap<>()).put(day, seconds);
        }
    }

    private static boolean uploaded(Member m) {
        try {
            // The upload counts as done when the server's first page of five logs contains a
            // survey_result of 50 in its JSON text.
            return HearingTest.post("/user/question_log/", "uid=" + m.uid + "&page=1&pagesize=5").contains("\"survey_result\":\"50\"");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
