/*
 * Drives the music library tab under Robolectric: its recommended, category and my-music pages,
 * the search screen and the downloads a tap sets off. Tests sign in a fresh member, pick a page
 * through the library tab's labels and wait for the list the server fills. They then tap rows and
 * check the song file on the device, the rows saved in the xUtils database, the music service's
 * state and the screens started. The Plays subscriber is registered on EventBus where a test needs
 * play starts recorded and is unregistered after each test. Before each test the song files used
 * here are deleted, so each test begins with those songs off the device.
 */
package com.dalralio.musictherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalralio.musictherapy.activity.EarTestPrepare;
import com.dalralio.musictherapy.activity.IndexMusicStoreFragment;
import com.dalralio.musictherapy.activity.MainActivity;
import com.dalralio.musictherapy.activity.MusicCategoryFragment;
import com.dalralio.musictherapy.activity.MusicFavoritesFragment;
import com.dalralio.musictherapy.activity.MusicStoreFragment;
import com.dalralio.musictherapy.activity.MusicStoreListActivity;
import com.dalralio.musictherapy.activity.QuestionWeb2Activity;
import com.dalralio.musictherapy.activity.RechargeActivity;
import com.dalralio.musictherapy.service.MusicService;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import Bean.CategoryVo_Entity;
import Bean.MusicVo_Entity;

import eventbus.MainEvent_CurPlay;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.x;

import stubserver.Member;

/** Issue 5: the music library tab (recommended, categories, my music, search) and its downloads. */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest extends AppTestSupport {

    /**
     * Incremented before use, so the first member made here gets mobile 15666000001 and each later
     * member the next number.
     */
    private static int nextMobile = 0;
    /**
     * Set once addCatalogue has run, so its categories and songs are added to the shared server
     * only once.
     */
    private static boolean catalogue = false;
    /** The category made here with 25 songs (more than one page of 20). */
    private static final String MY_CATEGORY = "5501";

    /**
     * "playStart" events posted by MusicService, as musicIds. Each start is paused at once, so a
     * tone that ends (at once under Robolectric) does not go on to the next song by itself.
     */
    public static class Plays {
        /**
         * Music ids in start order; a start with the same id as the last entry is not added again.
         */
        final List<String> started = new ArrayList<>();
        /** Starts made twice by one step of the main thread (a tone's own end comes later). */
        int twice;
        /**
         * True from a start until the looper runs the reset posted at that start, so a second
         * start before then counts in twice.
         */
        private boolean inStep;

        @Subscribe
        public void on(MainEvent_CurPlay e) {
            // Only play starts that carry a song are counted.
            if ("playStart".equals(e.getPlayState()) && e.getMusicVo_entity() != null) {
                String id = e.getMusicVo_entity().getMusicId();
                if (inStep) {
                    twice++;
                } else {
                    inStep = true;
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> inStep = false);
                }
                if (started.isEmpty() || !started.get(started.size() - 1).equals(id)) {
                    started.add(id); // a tone can end before the pause lands and start again
                }
                service().pause();
            }
        }
    }

    /**
     * One subscriber per test instance; tests register it after sign-in, when they need play
     * starts recorded.
     */
    private final Plays plays = new Plays();

    /** A new user's device: none of the songs used here downloaded yet. */
    @Before
    public void noSongsOnTheDevice() {
        // File.delete just returns false for a song that is not there, so this also works on a
        // first run.
        for (String id : new String[]{"2001", "2002", "2004"}) {
            new File(AppConst.musicDir, id + ".mp3").delete();
        }
    }

    @After
    public void stopListening() {
        // Checked first because a test may unregister the subscriber itself before it ends.
        if (EventBus.getDefault().isRegistered(plays)) {
            EventBus.getDefault().unregister(plays);
        }
    }

    /**
     * Tapping the 晨光 row, not yet downloaded, must show "0%" on its state text at once, then
     * download, save and play the song. The watcher collects every text set on that view, so a
     * percentage replaced before the assertion still counts. After 500 ms more the song has
     * started exactly once, never twice in one step, its file is over 1000 bytes and its row reads
     * as paused. With the subscriber gone, a tap on the state text plays the song.
     */
    @Test
    public void recommendedSongDownloadsWithPercentSavesAndPlaysOnce() throws Exception {
        MainActivity main = signIn(newMember(true).mobile, "pw1234");
        EventBus.getDefault().register(plays);
        MusicStoreFragment store = page(main, MusicStoreFragment.class);
        ListView list = list(store);
        waitFor("recommended songs", () -> names(list).size() == 3);
        assertEquals("[宁静湖畔, 晨光, 深海]", names(list).toString());
        assertFalse(new File(song(list, "晨光").getPath()).exists());

        TextView percent = row(list, "晨光").findViewById(R.id.textview_state);
        List<String> shown = new ArrayList<>();
        percent.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
                shown.add(s.toString());
            }

            public void afterTextChanged(android.text.Editable s) {
            }
        });
        click(((View) percent.getParent()).findViewById(R.id.layout_musicinfo_main));
        assertTrue(shown.toString(), shown.contains("0%"));
        waitFor("the download to play", () -> plays.started.contains("2002"));
        waitFor("the saved row", () -> savedIds().contains("2002"));
        passTime(500);
        assertEquals("[2002]", plays.started.toString());
        assertEquals(0, plays.twice);
        assertTrue(new File(song(list, "晨光").getPath()).length() > 1000);
        assertEquals("暂停播放", state(list, "晨光"));

        EventBus.getDefault().unregister(plays);
        click(row(list, "晨光").findViewById(R.id.textview_state));
        assertEquals("2002", playingId());
        assertEquals("正在播放", state(list, "晨光"));
    }

    /**
     * One unpaid member meets each check in turn, each after its toast. Unpaid sends the tap to
     * RechargeActivity, a retest time in the past to EarTestPrepare, and need_evaluate 1 with a
     * future retest to QuestionWeb2Activity. Nothing may be playing after the three taps.
     */
    @Test
    public void membershipRetestAndEvaluationChecksRedirect() throws Exception {
        Member m = newMember(false);
        assertEquals(RechargeActivity.class.getName(), tapFirstRecommended(m, "会员已到期，请充值!"));
        makePaid(m);
        m.test_time = System.currentTimeMillis() - 1000;
        assertEquals(EarTestPrepare.class.getName(), tapFirstRecommended(m, "重测时间已到，请认真完成测试!"));
        m.test_time = System.currentTimeMillis() + 86400000L;
        m.need_evaluate = 1;
        assertEquals(QuestionWeb2Activity.class.getName(), tapFirstRecommended(m, "重测时间已到，请认真完成耳鸣评估(4项)!"));
        assertNull(playingId());
    }

    /**
     * Once 深海 is saved, the member's retest time is moved into the past and the app's own member
     * record is refreshed with RequestVipInfo. The wait compares test_time, so the tap happens
     * only after the app holds the new value. A tap on the song in my music must then give the
     * retest toast and, 500 ms later, start EarTestPrepare.
     */
    @Test
    public void myMusicSendsAMemberWhoseRetestFellDueToTheTest() throws Exception {
        Member m = newMember(true);
        MainActivity main = signIn(m.mobile, m.password);
        EventBus.getDefault().register(plays);
        ListView store = list(page(main, MusicStoreFragment.class));
        waitFor("recommended songs", () -> names(store).size() == 3);
        click(row(store, "深海").findViewById(R.id.layout_musicinfo_main));
        waitFor("深海 saved", () -> savedIds().contains("2004") && plays.started.contains("2004"));
        m.test_time = System.currentTimeMillis() - 1000;
        MyApplication.getInstance().RequestVipInfo(null);
        waitFor("the member record", () -> MyApplication.getInstance().getVipVo_entity().getTest_time() == m.test_time);

        ListView mine = list(page(main, MusicFavoritesFragment.class));
        waitFor("my music", () -> names(mine).contains("深海"));
        click(row(mine, "深海"));
        assertEquals("重测时间已到，请认真完成测试!", lastToast());
        passTime(500);
        assertEquals(EarTestPrepare.class.getName(), started(main).getComponent().getClassName());
    }

    /**
     * Categories come 20 per page, so a pull-up adds the last 5, and position 25, behind one
     * header, is the category with 25 songs. Opening it starts the song list titled with its name
     * and with relativeLayout_container hidden. Its songs page 20 and then 5, the 25th named
     * 测试曲目25, and a third pull-up only gives the no-more-data toast and adds nothing.
     */
    @Test
    public void categoriesPageOnPullUpAndOpenTheirSongListTitledWithTheName() throws Exception {
        addCatalogue();
        MainActivity main = signIn(newMember(true).mobile, "pw1234");
        MusicCategoryFragment categories = page(main, MusicCategoryFragment.class);
        ListView list = list(categories);
        waitFor("a page of categories", () -> count(list) == 20);
        pullUp(list);
        waitFor("the second page", () -> count(list) == 25);
        assertEquals("我的测试分类", ((CategoryVo_Entity) list.getAdapter().getItem(25)).getName());

        View row = rowAt(list, 25);
        // The row shows the category name and the description passed to addCategory.
        assertEquals("[我的测试分类, 25首测试曲目]", texts(row).toString());
        list.performItemClick(row, 25, 25);
        MusicStoreListActivity songs = openStarted(main);
        assertTrue(texts(songs.findViewById(R.id.top_view)).contains("我的测试分类"));
        assertEquals(View.GONE, songs.findViewById(R.id.relativeLayout_container).getVisibility());
        ListView songList = list(songs);
        waitFor("a page of songs", () -> count(songList) == 20);
        pullUp(songList);
        waitFor("the second page of songs", () -> count(songList) == 25);
        assertEquals("测试曲目25", names(songList).get(24));
        pullUp(songList);
        waitFor("no more", () -> getString(R.string.l_no_more_data).equals(lastToast()));
        assertEquals(25, count(songList));
    }

    /**
     * Two words typed back to back must end on the result for the second, and it must still be the
     * only result 500 ms later, so a late reply for the first cannot replace it. A word matching
     * nothing shows the empty view over an empty list, and clearing the text brings back all
     * songs. A character appended to the text searches just as a set text does, and tapping the
     * button keeps the single result with the empty view hidden.
     */
    @Test
    public void searchRunsTheLastTextTypedAndShowsTheEmptyView() throws Exception {
        MainActivity main = signIn(newMember(true).mobile, "pw1234");
        IndexMusicStoreFragment tab = libraryTab(main);
        click(tab.getView().findViewById(R.id.textview_search));
        MusicStoreListActivity search = openStarted(main);
        assertTrue(texts(search.findViewById(R.id.top_view)).contains("搜索歌曲"));
        ListView list = list(search);
        waitFor("all songs", () -> names(list).containsAll(java.util.Arrays.asList("宁静湖畔", "清泉", "星空")));
        EditText text = search.findViewById(R.id.edittext_search);
        TextView button = search.findViewById(R.id.textview_all);

        text.setText("清");
        text.setText("星空");
        assertEquals("搜索", button.getText().toString());
        waitFor("the last text's result", () -> names(list).toString().equals("[星空]"));
        passTime(500);
        assertEquals("[星空]", names(list).toString());

        text.setText("没有这首歌");
        LoadTipView empty = search.findViewById(R.id.loadView);
        waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE && texts(empty).contains("暂无数据"));
        assertEquals(0, count(list));

        text.setText("");
        waitFor("all again", () -> count(list) >= 5);
        text.getText().append("深");
        waitFor("深海", () -> names(list).toString().equals("[深海]"));
        click(button);
        waitFor("search button", () -> names(list).toString().equals("[深海]") && empty.getVisibility() == View.GONE);
    }

    /**
     * 深海 is saved first and 宁静湖畔 5 ms later, so my music lists them newest first. Tapping 深海 there
     * adds one start after the two download starts, giving [2004, 2001, 2004]. A confirmed
     * long-click removes 宁静湖畔's file, its database row and its entry in the service's play list. A
     * song whose file was deleted by hand is downloaded again when tapped.
     */
    @Test
    public void myMusicListsNewestFirstPlaysAndDeletes() throws Exception {
        MainActivity main = signIn(newMember(true).mobile, "pw1234");
        EventBus.getDefault().register(plays);
        ListView store = list(page(main, MusicStoreFragment.class));
        waitFor("recommended songs", () -> names(store).size() == 3);
        click(row(store, "深海").findViewById(R.id.layout_musicinfo_main));
        waitFor("深海 saved", () -> savedIds().contains("2004") && plays.started.contains("2004"));
        // The step gives the two saved rows different times, so their order in my music is fixed.
        passTime(5);
        click(row(store, "宁静湖畔").findViewById(R.id.layout_musicinfo_main));
        waitFor("宁静湖畔 saved", () -> savedIds().contains("2001") && plays.started.contains("2001"));

        MusicFavoritesFragment mine = page(main, MusicFavoritesFragment.class);
        ListView list = list(mine);
        waitFor("my music", () -> names(list).toString().equals("[宁静湖畔, 深海]"));

        click(row(list, "深海"));
        passTime(500);
        assertEquals("[2004, 2001, 2004]", plays.started.toString());

        File gone = new File(song(list, "宁静湖畔").getPath());
        assertTrue(row(list, "宁静湖畔").performLongClick());
        assertTrue(texts(dialogView()).contains("确定删除当前歌曲吗!"));
        clickText(dialogView(), "确定");
        waitFor("the row removed", () -> names(list).toString().equals("[深海]"));
        assertFalse(gone.exists());
        assertFalse(savedIds().contains("2001"));
        for (Object o : service().Getplaylist()) {
            assertFalse("2001".equals(((MusicVo_Entity) o).getMusicId()));
        }

        File lost = new File(song(list, "深海").getPath());
        assertTrue(lost.delete());
        click(row(list, "深海"));
        waitFor("深海 downloaded again", () -> lost.exists() && lost.length() > 0);
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in as m, taps the first recommended song; returns the screen opened after the toast. */
    private String tapFirstRecommended(Member m, String toast) {
        // The toast must come first, and no screen may be started until 500 ms have passed; null
        // is returned if none starts by then.
        MainActivity main = signIn(m.mobile, m.password);
        ListView list = list(page(main, MusicStoreFragment.class));
        waitFor("recommended songs", () -> count(list) > 0);
        click(row(list, "宁静湖畔").findViewById(R.id.layout_musicinfo_main));
        waitFor("the toast", () -> toast.equals(lastToast()));
        assertNull(started(main));
        passTime(500);
        Intent next = started(main);
        return next == null ? null : next.getComponent().getClassName();
    }

    private static IndexMusicStoreFragment libraryTab(MainActivity main) {
        // Tapping view_index_cure must leave the library fragment, found by its TAG, visible.
        click(main.findViewById(R.id.view_index_cure));
        IndexMusicStoreFragment tab = (IndexMusicStoreFragment) main.getSupportFragmentManager()
                .findFragmentByTag(IndexMusicStoreFragment.TAG);
        assertTrue(tab != null && tab.isVisible());
        return tab;
    }

    /** The library tab's page of that class, shown by tapping its tab label. */
    private static <T extends Fragment> T page(MainActivity main, Class<T> cls) {
        IndexMusicStoreFragment tab = libraryTab(main);
        // MusicStoreFragment maps to the first label, MusicCategoryFragment to the second and any
        // other class to the third. The page is then looked up by class among the tab's child
        // fragments.
        int index = cls == MusicStoreFragment.class ? 0 : cls == MusicCategoryFragment.class ? 1 : 2;
        int[] tables = {R.id.view_table_1, R.id.view_table_2, R.id.view_table_3};
        click(tab.getView().findViewById(tables[index]));
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    private static ListView list(Fragment page) {
        // Both overloads return the ListView inside the pull-to-refresh widget, so positions in it
        // count its header views.
        return ((PullToRefreshListView) page.getView().findViewById(R.id.pull_lv)).getRefreshableView();
    }

    private static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_lv)).getRefreshableView();
    }

    private static int count(ListView list) {
        // Data rows only: the adapter's count includes header and footer views, so 22 with one of
        // each gives 20.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static List<String> names(ListView list) {
        // Item i is read at adapter position i plus the header count, so with one header the first
        // name comes from position 1.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            out.add(((MusicVo_Entity) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getName());
        }
        return out;
    }

    private static MusicVo_Entity song(ListView list, String name) {
        // The song is found by name in names() and shifted by the header count to its adapter
        // position.
        return (MusicVo_Entity) list.getAdapter().getItem(names(list).indexOf(name) + list.getHeaderViewsCount());
    }

    /** The row on screen at this list position (scrolled into view). */
    private static View rowAt(ListView list, int position) {
        // Scrolls the position into view and lets 50 ms pass for the layout. The child index is
        // the position minus the first visible one, so position 25 with 20 first visible is child
        // 5.
        list.setSelection(position);
        passTime(50);
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        if (v == null) {
            throw new AssertionError("row " + position + " not on screen");
        }
        return v;
    }

    private static View row(ListView list, String name) {
        int i = names(list).indexOf(name);
        // When the song is missing, the failure message names the whole list.
        assertTrue(name + " in " + names(list), i >= 0);
        return rowAt(list, i + list.getHeaderViewsCount());
    }

    private static String state(ListView list, String name) {
        return ((TextView) row(list, name).findViewById(R.id.textview_state)).getText().toString();
    }

    /** Scrolls to the last row, as a person's pull up does; the list asks for the next page. */
    private static void pullUp(ListView list) {
        // The last adapter position includes the footer, and 50 ms are passed so the list can
        // react to reaching the end.
        ListAdapter a = list.getAdapter();
        list.setSelection(a.getCount() - 1);
        passTime(50);
    }

    private static String getString(int id) {
        return app().getString(id);
    }

    private static MusicService service() {
        // playingId checks this for null; the other callers use it directly.
        return MyApplication.getInstance().getplayService();
    }

    private static String playingId() {
        MusicService s = service();
        // Null unless the service exists, has a current item and reports play state 1.
        return s == null || s.GetPlayIngItem() == null || s.getPlayState() != 1 ? null : s.GetPlayIngItem().getMusicId();
    }

    private static List<String> savedIds() {
        List<String> out = new ArrayList<>();
        try {
            // Reads every MusicVo_Entity row in the app's xUtils database. A null result counts as
            // an empty list, and any database error fails the test.
            List<MusicVo_Entity> all = x.getDb(MyApplication.getInstance().getDaoConfig())
                    .selector(MusicVo_Entity.class).findAll();
            if (all != null) {
                for (MusicVo_Entity e : all) {
                    out.add(e.getMusicId());
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** 22 more listed categories (25 in all) and one of them with 25 songs. */
    private static synchronized void addCatalogue() {
        // Category ids run from 5511 to 5531 and song ids from 5611 to 5635, none equal to
        // MY_CATEGORY's 5501. Song names are zero-padded, so song 1 is 测试曲目01 and song 25 is
        // 测试曲目25.
        if (catalogue) {
            return;
        }
        catalogue = true;
        for (int i = 1; i <= 21; i++) {
            server.addCategory("55" + (10 + i), "分类" + i, "");
        }
        server.addCategory(MY_CATEGORY, "我的测试分类", "25首测试曲目");
        for (int i = 1; i <= 25; i++) {
            server.addMusic("56" + (10 + i), String.format("测试曲目%02d", i), "tone_880.mp3", MY_CATEGORY);
        }
    }

    /** A new member in the stand-in server (paid only when asked: test code alone does that). */
    private static Member newMember(boolean paid) throws Exception {
        // The mobile is "1566600" followed by the counter padded to four digits, and every member
        // made here gets the password "pw1234".
        Member m = server.addMember("1566600" + String.format("%04d", ++nextMobile), "pw1234", "乐库");
        return paid ? makePaid(m) : m;
    }
}
