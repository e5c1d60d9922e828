/*
 * End-to-end tests of therapy playback run under Robolectric against the test server from
 * AppTestSupport: the home tab's therapy button and remaining minutes, the player screen,
 * MusicService and AudioPlayer, and the sleep-timer screen. Most tests first call newMember and
 * signInWithSongs. Those two create a member on the server and download two songs into the xUtils
 * music table, which the signed-in app loads into MusicService. The tests then click views and
 * poll with waitFor until the service, the views or the server show the expected state. Static
 * state survives between tests, so each test builds its own member and clears the table: the
 * mobile counter, the music table, TimeCloseActivity.setting and PacedAudioTrack.lastWrite.
 */
package com.dalralio.musictherapy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalralio.musictherapy.activity.EarTestPrepare;
import com.dalralio.musictherapy.activity.IndexMusicStoreFragment;
import com.dalralio.musictherapy.activity.MainActivity;
import com.dalralio.musictherapy.activity.PlayingActivity;
import com.dalralio.musictherapy.activity.QuestionWeb2Activity;
import com.dalralio.musictherapy.activity.RechargeActivity;
import com.dalralio.musictherapy.activity.TimeCloseActivity;
import com.dalralio.musictherapy.service.MusicService;
import com.dalralio.musictherapy.utils.player.AudioPlayer;

import Bean.MusicVo_Entity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.xutils.x;

import stubserver.Member;
import stubserver.Model;

/**
 * Issue 4: therapy music playback - the home tab's therapy controls and remaining minutes, the
 * player screen, MusicService (playlist, modes, played time, tinnitus filter) and the sleep timer.
 * The playlist is made as the app makes it: two songs downloaded from the stand-in server into the
 * music library's table, which MainActivity loads into the service. AudioTrack writes take the
 * time the PCM lasts (PacedAudioTrack), so a 3-second tone plays 3 seconds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.PacedAudioTrack.class)
public class PlayerTest extends AppTestSupport {
    private static final String LAKE = "宁静湖畔";   // music 2001, inserted first: the list's last entry
    private static final String DAWN = "晨光";       // music 2002, newest: the list's first entry
    /**
     * Counter behind newMember's phone numbers, so every member made in this JVM gets a new
     * mobile: the first is "15512340001".
     */
    private static int nextMobile = 0;

    /** AudioTrack whose blocking write lasts as long as the 44.1 kHz stereo PCM it is given (the last write is kept). */
    @Implements(AudioTrack.class)
    public static class PacedAudioTrack extends ShadowAudioTrack {
        /**
         * Written on the audio thread and polled from the test thread, hence volatile; tests set
         * it to null before playback to detect the first frame.
         */
        static volatile short[] lastWrite;

        /**
         * Replaces the native blocking write, so playback time in tests follows the PCM length
         * instead of returning at once.
         */
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Copies the slice, because the player may reuse its buffer after the write returns.
            lastWrite = java.util.Arrays.copyOfRange(data, offset, offset + size);
            try {
                // Two shorts make one stereo frame, so the sleep is frames * 1000 / 44100 ms; for
                // 2304 shorts that is 1152 frames, 1152000 / 44100 = 26 ms after integer division.
                Thread.sleep(size / 2 * 1000L / 44100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    /**
     * The therapy button starts the list at LAKE even though LAKE is the list's last entry. The
     * start button toggles the play state between 1 (disc turning, start image hidden) and 2
     * (start image shown, disc stopped). Next and previous resume playing.
     */
    @Test
    public void homeTherapyButtonPlaysTheListAndControlsIt() throws Exception {
        Member m = newMember(true);
        MainActivity main = signInWithSongs(m);
        ImageView disc = main.findViewById(R.id.imageview_diskface);
        assertFalse(rotating(disc));

        click(main.findViewById(R.id.textview_yinyuezhiliao));
        assertEquals(LAKE, service().Getthisplay_songname());
        assertEquals(1, service().getPlayState());
        assertTrue(openStarted(main) instanceof PlayingActivity);
        assertEquals(service().Getthisplay_songname(), text(main, R.id.musicName));
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayout_playcontrol).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.imageview_start).getVisibility());
        assertTrue(rotating(disc));

        click(main.findViewById(R.id.startButton));
        assertEquals(2, service().getPlayState());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageview_start).getVisibility());
        assertFalse(rotating(disc));
        click(main.findViewById(R.id.startButton));
        assertEquals(1, service().getPlayState());
        assertTrue(rotating(disc));
        click(main.findViewById(R.id.startButton));
        assertEquals(2, service().getPlayState());

        String paused = service().Getthisplay_songname();
        click(main.findViewById(R.id.layout_next));
        // Next is checked relative to whichever song was paused, so the test holds whichever of
        // the two songs the service picked.
        assertEquals(LAKE.equals(paused) ? DAWN : LAKE, text(main, R.id.musicName));
        assertEquals(1, service().getPlayState());
        click(main.findViewById(R.id.layout_up));
        assertEquals(paused, text(main, R.id.musicName));
        assertTrue(rotating(disc));
    }

    /**
     * The therapy button's checks run one at a time: unpaid membership, then a retest time that
     * has passed, then a pending evaluation. Each is cleared on the server and refreshed before
     * the next is tested. The last case is an empty music table.
     */
    @Test
    public void therapyButtonChecksMembershipRetestEvaluationAndPlaylistInOrder() throws Exception {
        Member m = newMember(false);
        // One second in the past, so the retest check fires once the member is paid.
        m.test_time = System.currentTimeMillis() - 1000;
        m.need_evaluate = 1;
        clearMusicTable();
        MainActivity main = signIn(m.mobile, m.password);
        View therapy = main.findViewById(R.id.textview_yinyuezhiliao);

        assertRedirect(main, therapy, "会员已到期，请充值!", RechargeActivity.class);
        makePaid(m);
        refreshMember(m);
        assertRedirect(main, therapy, "重测时间已到，请认真完成测试!", EarTestPrepare.class);
        // A day ahead, so the retest check passes and the evaluation check is reached.
        m.test_time = System.currentTimeMillis() + 86400000L;
        refreshMember(m);
        assertRedirect(main, therapy, "重测时间已到，请认真完成耳鸣评估(4项)!", QuestionWeb2Activity.class);
        m.need_evaluate = 0;
        refreshMember(m);

        // the harmless empty-playlist cases: home sends to the music tab, the player says so
        click(therapy);
        assertEquals("播放列表为空，曲库页面点击您喜欢的歌曲吧!", lastToast());
        // Lets the delayed switch to the music-store tab run; no activity is started for an empty
        // list.
        passTime(500);
        Fragment store = main.getSupportFragmentManager().findFragmentByTag(IndexMusicStoreFragment.TAG);
        assertTrue(store != null && store.isVisible());
        assertTrue(started(main) == null);
        click(main.findViewById(R.id.startButton));
        assertEquals("请选择播放歌曲!", lastToast());
        Activity player = open(new Intent(app(), PlayingActivity.class));
        click(player.findViewById(R.id.textview_bofanglist));
        assertEquals(app().getString(R.string.no_playingList), lastToast());
    }

    /**
     * The player shows the current song's name and its 3-second length. Seeking moves the played
     * fraction forward. The mode button cycles three modes. The playlist popup plays a row, and
     * previous, next and back work.
     */
    @Test
    public void playerShowsTheSongAndItsControlsWork() throws Exception {
        Member m = newMember(true);
        MainActivity main = signInWithSongs(m);
        click(main.findViewById(R.id.textview_yinyuezhiliao));
        assertEquals(LAKE, service().Getthisplay_songname());
        Activity player = openStarted(main);
        click(player.findViewById(R.id.startButton));
        assertEquals(2, service().getPlayState());
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        assertEquals(service().Getthisplay_songname(), text(player, R.id.musicName));
        assertEquals("00:03", text(player, R.id.allTime));
        assertEquals(service().GetPlayIngItem().getTotalProgress(), seekBar.getMax());

        double before = service().getPercentCurrentPlay();
        seekBar.setProgress(seekBar.getMax() * 2 / 3);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // the bar snaps to where the player's skip got (a buffered skip can fall short)
        int reached = (int) (seekBar.getMax() * service().getPercentCurrentPlay());
        assertTrue(service().getPercentCurrentPlay() > before);
        assertEquals(reached, seekBar.getProgress());
        click(player.findViewById(R.id.startButton));
        assertEquals(1, service().getPlayState());
        // Waits until playback passes the seek point and the time label shows the bar's progress
        // formatted by StringUtils.GetsongTime.
        waitFor("the time after the seek", () -> seekBar.getProgress() >= reached && com.dalralio.musictherapy.utils.StringUtils
                .GetsongTime(seekBar.getProgress()).equals(text(player, R.id.time)));
        assertTrue(!"00:00".equals(text(player, R.id.time)));
        click(player.findViewById(R.id.startButton));
        assertEquals(2, service().getPlayState());

        String[] modes = {"随机播放", "单曲循环", "顺序播放"};
        for (int i = 0; i < 3; i++) {
            click(player.findViewById(R.id.relativeLayout_mode));
            assertEquals(modes[i], lastToast());
            // (i + 1) % 3 + 1 gives modes 2, 3, 1 for i = 0, 1, 2, so the service starts in mode 1
            // and three clicks return to it.
            assertEquals((i + 1) % 3 + 1, service().getNow_mode());
        }
        click(player.findViewById(R.id.textview_dianliukongzhi));
        assertEquals("该功能暂未开放!", lastToast());

        click(player.findViewById(R.id.textview_bofanglist));
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        List<String> rows = texts(popup.getContentView());
        // The header shows the count 2, and both songs are listed.
        assertTrue(rows.toString(), rows.contains("播放列表(2)") && rows.contains(DAWN) && rows.contains(LAKE));
        ListView list = findList(popup.getContentView());
        // Row 0 is DAWN, the newest insert; idling the main looper lets the click's posted work
        // update the title.
        list.performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(DAWN, text(player, R.id.musicName));
        assertEquals(1, service().getPlayState());

        click(player.findViewById(R.id.layout_up));
        assertEquals(LAKE, text(player, R.id.musicName));
        click(player.findViewById(R.id.layout_next));
        assertEquals(DAWN, text(player, R.id.musicName));
        click(player.findViewById(R.id.relativeLayout_back));
        assertTrue(player.isFinishing());
    }

    /**
     * The AudioPlayer filter is taken from the member's latest hearing test. Play-change
     * broadcasts are counted, a finished song moves on to the next one, and played seconds reach
     * the server. Single-loop mode restarts the same song.
     */
    @Test
    public void serviceFiltersForTheHearingTestGoesOnPerModeAndReportsPlayedTime() throws Exception {
        Member m = newMember(true);
        // A left ear at 4000 Hz / 40 dB and a right ear at 6000 Hz / 20 dB, stored before sign-in
        // so the app reads it while logging in.
        addTestLog(m, 4000, 40, 6000, 20);
        MainActivity main = signInWithSongs(m);
        waitFor("the filter from the latest hearing test",
                () -> audioPlayer().getFilterRightRange()[0] == 5500);
        // Each band is the test frequency ± 500 Hz: 4000 gives 3500..4500 and 6000 gives
        // 5500..6500.
        assertArrayEquals(new int[]{3500, 4500}, AudioPlayer.getInstance().getFilterLeftRange());
        assertArrayEquals(new int[]{5500, 6500}, AudioPlayer.getInstance().getFilterRightRange());
        assertEquals(40, AudioPlayer.getInstance().getLeftDb());
        assertEquals(20, AudioPlayer.getInstance().getRightDb());

        AtomicInteger changes = new AtomicInteger();
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.incrementAndGet();
            }
        }, new IntentFilter(MusicService.ACTION_PLAY_CHANGE));
        click(main.findViewById(R.id.textview_yinyuezhiliao));
        Activity player = openStarted(main);
        assertTrue(changes.get() > 0);

        // order: when the song ends the next one plays (the home tab follows the events)
        waitFor("the next song", () -> DAWN.equals(text(main, R.id.musicName)));
        assertEquals(DAWN, service().Getthisplay_songname());
        // Each tone lasts 3 s, so at least 2 counted seconds show the played time was reported
        // during the first song.
        waitFor("the played seconds on the server", () -> server.playSecondsToday(m.mobile) >= 2);

        // single loop: the song starts again
        click(player.findViewById(R.id.relativeLayout_mode));
        click(player.findViewById(R.id.relativeLayout_mode));
        assertEquals(3, service().getNow_mode());
        // The count is taken only after the mode change, so any broadcast after it counts as the
        // restart.
        int before = changes.get();
        waitFor("the song to start again", () -> changes.get() > before);
        assertEquals(DAWN, service().Getthisplay_songname());
        assertEquals(1, service().getPlayState());
    }

    /**
     * Starts from 120 remaining minutes. A server-side play log of 1139 s brings the member near
     * 20 minutes, so a short playback triggers the rest reminder and the pause. A further 6100 s
     * gives 1139 + 6100 = 7239 s, past the 120 minutes (7200 s), and the home tab then shows
     * today's end.
     */
    @Test
    public void playedMinutesShowTheRemainingTimeAndTheRestReminderAt20() throws Exception {
        Member m = newMember(true);
        MainActivity main = signInWithSongs(m);
        waitFor("the remaining minutes", () -> "剩余治疗时长:120分".equals(text(main, R.id.textview_dingshi)));
        // Posted as another client would, so the app learns the total only through its own
        // requests.
        post("/playLog/update", "vipId", m.vipId, "vipToken", m.token, "type", "1", "sec", "1139");

        click(main.findViewById(R.id.textview_yinyuezhiliao));
        openStarted(main);
        String reminder = "温馨提醒:已治疗20分钟，请让您的耳朵休息下吧!";
        waitFor("the rest reminder", () -> reminder.equals(text(main, R.id.tv_runtitle)));
        assertEquals(reminder, lastToast());
        assertEquals("剩余治疗时长:101分", text(main, R.id.textview_dingshi));
        // The reminder also pauses playback.
        assertEquals(2, service().getPlayState());

        post("/playLog/update", "vipId", m.vipId, "vipToken", m.token, "type", "1", "sec", "6100");
        click(main.findViewById(R.id.startButton));
        waitFor("today's end", () -> "今日治疗结束".equals(text(main, R.id.textview_dingshi)));
    }

    /**
     * The timer screen lists the four preset durations and returns the chosen one in ms with
     * result code 100. A custom wheel value is returned as minutes * 60000, and the turn-off
     * button returns -1.
     */
    @Test
    public void sleepTimerReturnsThePickedTime() throws Exception {
        app();
        // 1800000 ms is the 30-minute preset, passed as the current choice.
        Intent intent = new Intent(app(), TimeCloseActivity.class).putExtra("current_model", 1800000L);
        TimeCloseActivity timer = open(intent);
        assertEquals(app().getString(R.string.top_timeclose), String.valueOf(
                ((TextView) find(timer.getWindow().getDecorView(), app().getString(R.string.top_timeclose))).getText()));
        ListView list = timer.findViewById(R.id.lv_list);
        assertEquals(4, list.getCount());
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("30分钟", "60分钟", "90分钟", "120分钟")));
        // Row 1 is the 60-minute preset, returned as 3600000 ms.
        list.performItemClick(null, 1, 1);
        back(timer);
        assertEquals(100, shadowOf(timer).getResultCode());
        assertEquals(3600000L, shadowOf(timer).getResultIntent().getLongExtra("time", 0));

        // custom minutes from the wheel
        timer = open(intent);
        click(timer.findViewById(R.id.ll_setting));
        View dialog = dialogView();
        com.dalralio.musictherapy.widget.pickview.WheelView wheel = dialog.findViewById(R.id.wheel_fen);
        // The wheel opens at 150 minutes; the upward drag must land above it.
        assertEquals("150", wheel.getCurrentItemValue());
        drag(wheel, -300);
        String picked = wheel.getCurrentItemValue();
        assertTrue(Integer.parseInt(picked) > 150);
        click(dialog.findViewById(R.id.dialog_ensure_button_sure));
        assertEquals(picked + "分钟", text(timer, R.id.tv_fen));
        back(timer);
        assertEquals(Integer.parseInt(picked) * 60000L, shadowOf(timer).getResultIntent().getLongExtra("time", 0));

        // the right button turns the timer off
        timer = open(new Intent(app(), TimeCloseActivity.class).putExtra("current_model", Long.parseLong(picked) * 60000L));
        assertEquals(picked + "分钟", text(timer, R.id.tv_fen));
        clickText(timer.getWindow().getDecorView(), app().getString(R.string.time_close_right_txt));
        assertEquals(100, shadowOf(timer).getResultCode());
        // Turning off is reported as an int extra of -1 rather than a long time.
        assertEquals(-1, shadowOf(timer).getResultIntent().getIntExtra("time", 0));
        assertTrue(timer.isFinishing());
        assertFalse(TimeCloseActivity.setting);
    }

    @Test
    public void sleepTimerWheelReopensAtTheConfirmedMinutes() {
        // Confirming a wheel value and reopening the dialog shows the same value.
        TimeCloseActivity timer = open(new Intent(app(), TimeCloseActivity.class));
        click(timer.findViewById(R.id.ll_setting));
        com.dalralio.musictherapy.widget.pickview.WheelView wheel = dialogView().findViewById(R.id.wheel_fen);
        drag(wheel, -300);
        String picked = wheel.getCurrentItemValue();
        click(dialogView().findViewById(R.id.dialog_ensure_button_sure));
        click(timer.findViewById(R.id.ll_setting));
        wheel = dialogView().findViewById(R.id.wheel_fen);
        // Resets the static flag that the confirm left on, so later tests start from false; the
        // wheel has already been built at this point.
        TimeCloseActivity.setting = false;
        assertEquals(picked, wheel.getCurrentItemValue());
    }

    @Test
    public void playerOpenedBeforeTheServiceFollowsItOnceTheStartButtonGetsIt() throws Exception {
        // The player screen is opened before any sign-in, so the start button has no song yet.
        // Once the service plays, the already-open screen shows the song.
        Activity player = open(new Intent(app(), PlayingActivity.class)); // the service is still binding
        click(player.findViewById(R.id.startButton));
        assertEquals("请选择播放歌曲!", lastToast());
        MainActivity main = signInWithSongs(newMember(true));
        click(main.findViewById(R.id.textview_yinyuezhiliao));
        assertEquals(LAKE, text(player, R.id.musicName));
    }

    @Test
    public void aMonoSongReachesBothEarsWholeAndStopLeavesThePlayerStopped() throws Exception {
        // The test tones are mono, and each played frame must have equal left and right samples.
        // After stop, AudioPlayer reports state 3.
        MainActivity main = signInWithSongs(newMember(true));
        PacedAudioTrack.lastWrite = null;
        click(main.findViewById(R.id.textview_yinyuezhiliao));
        waitFor("a frame played", () -> PacedAudioTrack.lastWrite != null);
        // Lets playback run past the first frame, so the checked buffer comes from the middle of
        // the tone.
        Thread.sleep(500);
        short[] pcm = PacedAudioTrack.lastWrite;
        // 2304 shorts are 1152 stereo frames per write.
        assertEquals(2304, pcm.length);
        for (int i = 0; i < pcm.length; i += 2) {
            assertEquals("frame " + i, pcm[i], pcm[i + 1]);
        }
        // At least one of the last two frames is non-zero, so the buffer holds tone and not
        // silence.
        assertTrue(pcm[pcm.length - 2] != 0 || pcm[pcm.length - 4] != 0);

        service().stop();
        // Gives the playback thread time to see the stop before the state is read.
        Thread.sleep(300);
        assertEquals(3, AudioPlayer.getInstance().getPlayState());
    }

    // ------------------------------------------------------------------ helpers

    private static MusicService service() {
        // Null until the service is bound; waitFor conditions check for that.
        return MyApplication.getInstance().getplayService();
    }

    private static AudioPlayer audioPlayer() {
        // Turns any exception from getInstance into an AssertionError, so the call can sit inside
        // a waitFor condition.
        try {
            return AudioPlayer.getInstance();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /** The disc turns while its animation has a start time (cancel() clears it). */
    private static boolean rotating(ImageView disc) {
        // Long.MIN_VALUE is the start time that marks a cancelled animation.
        return disc.getAnimation() != null && disc.getAnimation().getStartTime() != Long.MIN_VALUE;
    }

    /**
     * Clicks the therapy view and expects the given toast. After 500 ms of simulated time, it
     * expects an intent for the given screen.
     */
    private void assertRedirect(MainActivity main, View therapy, String toast, Class<?> screen) {
        click(therapy);
        assertEquals(toast, lastToast());
        passTime(500);
        Intent next = started(main);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /** The member record as the home tab fetches it again when it comes back (vip/info). */
    private static void refreshMember(Member m) {
        // A null callback; the match is checked by polling the app's stored VipVo below.
        MyApplication.getInstance().RequestVipInfo(null);
        // Waits until all three fields match the server record, including the paid status worked
        // out from the current time.
        waitFor("the member record", () -> MyApplication.getInstance().getVipVo_entity().getTest_time() == m.test_time
                && MyApplication.getInstance().getVipVo_entity().getNeed_evaluate() == m.need_evaluate
                && MyApplication.getInstance().getVipVo_entity().getVip_status() == (m.paid(System.currentTimeMillis()) ? 1 : 0));
    }

    /**
     * Fills the music table before sign-in, because MainActivity loads the playlist from the
     * table. The insert dates 1000 and 2000 put DAWN first and LAKE last.
     */
    private MainActivity signInWithSongs(Member m) throws Exception {
        clearMusicTable();
        addDownloaded("2001", LAKE, "tone_440.mp3", 1000);
        addDownloaded("2002", DAWN, "tone_523.mp3", 2000);
        MainActivity main = signIn(m.mobile, m.password);
        waitFor("the playlist", () -> service() != null && service().Getlistsize() == 2);
        return main;
    }

    /** The music library's table outlives a test (xUtils keeps its DbManager per db name). */
    private static void clearMusicTable() throws Exception {
        // app() runs before MyApplication.getInstance() is read for the DAO config.
        app();
        x.getDb(MyApplication.getInstance().getDaoConfig()).delete(MusicVo_Entity.class);
    }

    /** A new member in the stand-in server (a paid one only when asked: test code alone does that). */
    private static Member newMember(boolean paid) throws Exception {
        // Gives "15512340001", "15512340002" and so on; %04d pads the counter to four digits.
        Member m = server.addMember("1551234" + String.format("%04d", ++nextMobile), "pw1234", "听友");
        return paid ? makePaid(m) : m;
    }

    /** A hearing test of the member in the server, as testLog/add keeps it. */
    @SuppressWarnings("unchecked")
    private static void addTestLog(Member m, int leftHz, int leftDb, int rightHz, int rightDb) throws Exception {
        // The record is built as testLog/add would store it, then appended to the server's private
        // list.
        Model.TestLog t = new Model.TestLog();
        t.id = "pt" + m.vipId;
        t.vipId = m.vipId;
        t.time = System.currentTimeMillis();
        // Builds the ear map as JSON, so 4000 Hz at 40 dB gives {"4000":40}.
        t.left_ear = "{\"" + leftHz + "\":" + leftDb + "}";
        t.right_ear = "{\"" + rightHz + "\":" + rightDb + "}";
        t.left_frequency = leftHz;
        t.left_volume = leftDb;
        t.right_frequency = rightHz;
        t.right_volume = rightDb;
        // Reflection reaches the server's private testLogs list, and the add is done under the
        // server's monitor, the lock taken here for the list.
        Field logs = server.getClass().getDeclaredField("testLogs");
        logs.setAccessible(true);
        synchronized (server) {
            ((List<Model.TestLog>) logs.get(server)).add(t);
        }
    }

    /**
     * A song of the music library as its download leaves it: the MP3 from the stand-in server at
     * the song's path and its row in the app's xUtils table.
     */
    private static void addDownloaded(String musicId, String name, String file, long insertDate) throws Exception {
        MusicVo_Entity song = new MusicVo_Entity();
        song.setMusicId(musicId);
        song.setName(name);
        song.setUrl(server.baseUrl() + "/music/" + file);
        // The entity gives the local path for this song; its parent directories are created before
        // copying.
        File to = new File(song.getPath());
        to.getParentFile().mkdirs();
        try (InputStream in = new URL(song.getUrl()).openStream(); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks; the loop ends when read returns -1 at end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        // Set after the download, and saved with saveOrUpdate so a repeated musicId replaces the
        // row.
        song.setInsertDate(insertDate);
        x.getDb(MyApplication.getInstance().getDaoConfig()).saveOrUpdate(song);
    }

    /** A form POST to the stand-in server's current API, as another client of the member's. */
    private static void post(String path, String... nameValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments alternate name, value; values are URL-encoded, so "sec", "1139" adds sec=1139
        // joined by '&'.
        for (int i = 0; i < nameValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        // The request is sent to the server's /api prefix.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request; any status other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    private static ListView findList(View v) {
        // Depth-first search that returns the first ListView found, or null if there is none.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = findList(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void back(Activity a) {
        // Only a key-down is sent; idling the main looper then runs the finish that the back
        // handling posts.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    /** A slow finger drag on the wheel (dy < 0: up, to larger minutes), then let it settle. */
    private static void drag(View wheel, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = 10, y = 200;
        // Each event shares the down time t; the moves are 100 ms apart, with y stepping dy / 10
        // each time (30 px for dy = -300).
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        // The up comes 3 s after the down, making the drag slow rather than a fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Advances simulated time so the wheel's settle scroll can finish before its value is
        // read.
        passTime(1000);
    }
}
