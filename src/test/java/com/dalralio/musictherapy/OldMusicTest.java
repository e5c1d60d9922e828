/*
 * Robolectric tests that drive the older music screens against the server fixture. Each test signs
 * in through the old API first, because `uid()` and every database lookup read the signed-in user
 * from the application singleton. The main path is a category's songs in `SongListActivity`, then
 * `SelectClassify` with the chosen songs in "listMusic", then a progress run, then queued
 * downloads, then `TherapeuticSchedule` or `MuiscListActivity`. Results are checked in the
 * database, in the downloaded files, in the download service's queue and in the `MusicService`
 * playlist, all of which are shared through `MyApplication`.
 */
package com.dalralio.musictherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.musictherapy.activity.IndexCureFragment;
import com.dalralio.musictherapy.activity.IndexFirstFragment;
import com.dalralio.musictherapy.activity.MainActivity;
import com.dalralio.musictherapy.activity.MuiscListActivity;
import com.dalralio.musictherapy.activity.PlayingActivity;
import com.dalralio.musictherapy.activity.SelectClassify;
import com.dalralio.musictherapy.activity.SongListActivity;
import com.dalralio.musictherapy.activity.TherapeuticSchedule;
import com.dalralio.musictherapy.db.DbSqlHelper;
import com.dalralio.musictherapy.model.Localmusicmodel;
import com.dalralio.musictherapy.model.MusicClassifyInfo;
import com.dalralio.musictherapy.model.SongClassifyInfo;
import com.dalralio.musictherapy.service.MusicService;
import com.dalralio.musictherapy.widget.TopBarView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The older music screens (issue 12): a category's online songs, choosing a local list, the
 * download service, the therapy schedule (downloading / downloaded pages) and a local list's
 * player screen. Each starts from an explicit intent after the old API's sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OldMusicTest extends AppTestSupport {

    /**
     * Runs before every test, so the helper cached in the static field by an earlier test's
     * application is dropped and `getInstance` builds a new one.
     */
    @Before
    public void freshDatabase() {
        DbSqlHelper.mUesrSQL = null; // a new process opens the database anew
    }

    /**
     * Only meaningful after a sign-in, since it reads the current user from the application
     * singleton.
     */
    private static String uid() {
        return MyApplication.getInstance().getUserInfo().getUid();
    }

    /**
     * `performItemClick` takes an absolute position, so the pull-to-refresh header rows are added;
     * position 0 is the first data row. Idling the main looper lets posted work such as activity
     * starts and adapter updates finish before the caller asserts.
     */
    private static void tapRow(ListView lv, int position) {
        shadowOf(lv).performItemClick(position + lv.getHeaderViewsCount());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the listener directly with a null row view, so only the absolute position and the
     * adapter's id for it reach the screen's handler.
     */
    private static void longPressRow(ListView lv, int position) {
        int p = position + lv.getHeaderViewsCount();
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, p, lv.getAdapter().getItemId(p));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lists in database order: the default list "处方歌单" comes first, so the tests read index 1, or
     * 2, as a list they just added.
     */
    private static List<MusicClassifyInfo> lists() {
        return DbSqlHelper.getInstance(app()).getMusicClassifyList(uid());
    }

    /** Category 101's songs, all selected, handed to SelectClassify. */
    private static SelectClassify chooseAllOf101() {
        // The category id travels as a string extra, unlike the int "classifyId" that
        // `MuiscListActivity` takes.
        SongListActivity songs = open(new Intent(app(), SongListActivity.class).putExtra("classifyId", "101"));
        PullToRefreshListView pull = songs.findViewById(R.id.pull_lv);
        // Header rows are subtracted, so 2 is the song count for category 101, the same count the
        // download test asserts.
        waitFor("the songs", () -> pull.getRefreshableView().getAdapter().getCount()
                - pull.getRefreshableView().getHeaderViewsCount() == 2);
        click(((TopBarView) songs.findViewById(R.id.top_bar)).getTv_right()); // 全选
        click(songs.findViewById(R.id.view_download));
        // Opens the `SelectClassify` that the download button started, carrying the selected
        // songs.
        return openStarted(songs);
    }

    /** Adds a list named name on SelectClassify, picks it and runs the progress to its end. */
    private static Intent queueInto(SelectClassify select, String name) {
        // The top-bar right text opens the add-list dialog; the typed name is confirmed with "确定".
        click(((TopBarView) select.findViewById(R.id.top_bar)).getTv_right());
        ((EditText) dialogView().findViewById(R.id.et_input)).setText(name);
        clickText(dialogView(), "确定");
        ListView lv = select.findViewById(R.id.locallist);
        // Row 1 is the list just added, because the default list stays at row 0.
        tapRow(lv, 1);
        click(select.findViewById(R.id.view_download));
        // Eleven seconds of clock time let the progress run to its end, after which the next
        // screen is started.
        passTime(11_000);
        // Returns the intent `SelectClassify` started, which the download test shows targets
        // `TherapeuticSchedule`.
        return started(select);
    }

    // ------------------------------------------------------------------ jobs

    /**
     * The old cure tab (issue 18), hosted in the main screen's tab slot: for a paid member its
     * categories come from category_getlist.php and a tap opens that category's songs; an unpaid
     * member gets the buy dialog, whose cancel goes back to the home tab.
     */
    @Test
    public void oldCureTabListsCategoriesForAPaidMemberAndOffersTheBuyDialogOtherwise() {
        // `makePaid` marks this member as paid on the server, so the cure tab lists categories
        // instead of showing the buy dialog.
        String paid = OldPointsTest.newMember("1367");
        makePaid(server.member(paid));
        MainActivity main = signIn(paid, OldPointsTest.PW);
        // The main screen's sign-in alone does not cover the old API, so the old sign-in follows.
        OldPointsTest.oldSignIn(paid, OldPointsTest.PW);
        IndexCureFragment cure = new IndexCureFragment();
        // `commitNow` attaches the fragment synchronously, so its view can be read on the next
        // line.
        main.getSupportFragmentManager().beginTransaction().add(R.id.container, cure, IndexCureFragment.TAG).commitNow();
        ListView lv = ((PullToRefreshListView) cure.getView().findViewById(R.id.pull_lv)).getRefreshableView();
        // Both header and footer rows are subtracted, so the wait ends once at least one real
        // category row exists.
        waitFor("the categories", () -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() > 0);
        // The first category's id is kept to compare with the extra on the started song-list
        // intent.
        String first = ((SongClassifyInfo) lv.getAdapter().getItem(lv.getHeaderViewsCount())).getId();
        tapRow(lv, 0);
        Intent songs = started(main);
        assertEquals(SongListActivity.class.getName(), songs.getComponent().getClassName());
        assertEquals(first, songs.getStringExtra("classifyId"));

        // A second, unpaid member signs in on the old API while the same main screen stays open.
        OldPointsTest.oldSignIn(OldPointsTest.newMember("1367"), OldPointsTest.PW);
        click(main.findViewById(R.id.view_index_cure)); // away from the home tab
        main.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new IndexCureFragment(), IndexCureFragment.TAG).commitNow();
        // Cancelling the buy dialog should bring back the home tab, which is why the test first
        // moved away from it.
        clickText(dialogView(), "取消");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(IndexFirstFragment.TAG).isVisible());
    }

    /**
     * Online songs (one tap selects, select-all, no selection gets the code's toast, paging on),
     * "download" hands them to SelectClassify; it shows the default list first, checks the name
     * and the choice, runs its progress, queues the downloads (notification, database rows, files)
     * and goes on to the therapy schedule; the handed-over rows leave the song list.
     */
    @Test
    public void songsDownloadIntoANewList() {
        OldPointsTest.oldSignIn(OldPointsTest.newMember("1367"), OldPointsTest.PW);
        SongListActivity songs = open(new Intent(app(), SongListActivity.class).putExtra("classifyId", "101"));
        PullToRefreshListView pull = songs.findViewById(R.id.pull_lv);
        ListView lv = pull.getRefreshableView();
        waitFor("the songs", () -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() == 2);
        assertTrue(texts(lv).containsAll(java.util.Arrays.asList("宁静湖畔", "晨光")));
        TextView num = songs.findViewById(R.id.tv_download_num);
        // With nothing selected, download only toasts.
        click(songs.findViewById(R.id.view_download));
        assertEquals(songs.getString(R.string.select_download_music), lastToast());
        // A tap toggles a row: the first tap shows "(1)", and the same tap again clears the count
        // to an empty string.
        tapRow(lv, 0);
        assertEquals("(1)", num.getText().toString());
        tapRow(lv, 0);
        assertEquals("", num.getText().toString());
        // Asking for another page when the server has none ends in the `l_no_more_data` toast.
        OldPointsTest.pull(pull, false);
        waitFor("no more songs", () -> songs.getString(R.string.l_no_more_data).equals(lastToast()));
        // Select-all marks both songs, so the count reads "(2)".
        click(((TopBarView) songs.findViewById(R.id.top_bar)).getTv_right());
        assertEquals("(2)", num.getText().toString());
        click(songs.findViewById(R.id.view_download));
        Intent toSelect = started(songs);
        assertEquals(2, toSelect.getParcelableArrayListExtra("listMusic").size());

        SelectClassify select = open(toSelect);
        ListView classes = select.findViewById(R.id.locallist);
        // Before any list is added, only the default list is offered.
        assertEquals(java.util.Arrays.asList("处方歌单"), texts(classes));
        click(((TopBarView) select.findViewById(R.id.top_bar)).getTv_right());
        // Confirming the dialog with an empty name is refused with the `app_classify_tip` toast.
        clickText(dialogView(), "确定");
        assertEquals(select.getString(R.string.app_classify_tip), lastToast());
        Intent schedule = queueInto(select, "我的歌单");
        assertEquals(TherapeuticSchedule.class.getName(), schedule.getComponent().getClassName());
        // The schedule opens on page 0, the downloading page.
        assertEquals(0, schedule.getIntExtra("currentItem", -1));
        assertTrue(select.isFinishing());
        // Result code 100 is what the song list handles when it is given that result further down.
        assertEquals(100, shadowOf(select).getResultCode());

        // Index 1 is the list "我的歌单" just added.
        int cid = lists().get(1).getId();
        waitFor("two songs in the new list", () -> DbSqlHelper.getInstance(app()).getPlayRecordByUidAndCid(uid(), cid).size() == 2);
        for (Localmusicmodel m : DbSqlHelper.getInstance(app()).getPlayRecordByUidAndCid(uid(), cid)) {
            // Each queued download must have left a non-empty file at its stored path.
            assertTrue(new File(m.Getpath()).length() > 0);
        }
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getNotification(1099).contentView != null); // the download notification
        // The service's queue is empty once both downloads have finished.
        assertTrue(MyApplication.getInstance().getLoadService().getNowDownloadList().isEmpty());

        // Feeding result 100 back to the song list removes the handed-over rows and clears the
        // count.
        shadowOf(songs).receiveResult(toSelect, 100, null);
        assertEquals(0, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
        assertEquals("", num.getText().toString());
    }

    /**
     * The therapy schedule: a failed download shows its fail bar; retry fails again; cancel
     * removes it; the downloaded page lists the local lists, opens one, and a long press deletes
     * a new list with its songs and files (the default list stays).
     */
    @Test
    public void scheduleFailedDownloadAndLocalLists() {
        OldPointsTest.oldSignIn(OldPointsTest.newMember("1367"), OldPointsTest.PW);
        SelectClassify select = chooseAllOf101();
        Intent toSchedule = queueInto(select, "睡前");
        int cid = lists().get(1).getId();
        waitFor("the downloads", () -> DbSqlHelper.getInstance(app()).getPlayRecordByUidAndCid(uid(), cid).size() == 2);
        // The file paths are kept so their deletion can be checked after the list is removed.
        List<Localmusicmodel> files = DbSqlHelper.getInstance(app()).getPlayRecordByUidAndCid(uid(), cid);

        // a song whose file the server no longer has
        Localmusicmodel gone = new Localmusicmodel(uid(), "9999", "失效歌曲", "mp3", server.baseUrl() + "/music/gone.mp3");
        ArrayList<Localmusicmodel> one = new ArrayList<>();
        one.add(gone);
        // `SelectClassify` opened directly with a single song, which is the entry path the song
        // list uses.
        SelectClassify again = open(new Intent(app(), SelectClassify.class).putParcelableArrayListExtra("listMusic", one));
        // Row 1 is now "睡前", so the failing song joins that list.
        tapRow((ListView) again.findViewById(R.id.locallist), 1);
        click(again.findViewById(R.id.view_download));
        passTime(11_000);

        TherapeuticSchedule schedule = open(started(again));
        // Fragment 0 is the downloading page.
        View downing = schedule.getSupportFragmentManager().getFragments().get(0).getView();
        ListView downList = downing.findViewById(R.id.lv_list);
        // Rows are built fresh with `getView`, because a view taken earlier does not follow later
        // status changes.
        waitFor("the failed download", () -> downList.getAdapter().getCount() == 1
                && downList.getAdapter().getView(0, null, downList).findViewById(R.id.downfail_layout).getVisibility() == View.VISIBLE);
        assertEquals("失效歌曲", ((TextView) downList.getAdapter().getView(0, null, downList).findViewById(R.id.musicname)).getText().toString());
        View row = downList.getAdapter().getView(0, null, downList);
        click(row.findViewById(R.id.view_load_again));
        // The wait polls the service's first queued entry, not the row view.
        waitFor("the retry to fail", () -> MyApplication.getInstance().getLoadService().getNowDownloadList().get(0).getDownload_status() == 3);
        // The row is fetched again, since the retry changed the entry's state.
        row = downList.getAdapter().getView(0, null, downList);
        click(row.findViewById(R.id.view_cancle));
        // Cancelling removes the row and the queue entry, and the page shows its empty text.
        assertEquals(0, downList.getAdapter().getCount());
        assertTrue(MyApplication.getInstance().getLoadService().getNowDownloadList().isEmpty());
        assertTrue(texts(downing).contains(schedule.getString(R.string.downing_emply)));

        // Fragment 1 is the downloaded page, listing the local lists.
        View over = schedule.getSupportFragmentManager().getFragments().get(1).getView();
        ListView listLv = over.findViewById(R.id.locallist);
        assertEquals(java.util.Arrays.asList("处方歌单", "睡前"), texts(listLv));
        tapRow(listLv, 1);
        Intent toList = started(schedule);
        assertEquals(MuiscListActivity.class.getName(), toList.getComponent().getClassName());
        // The list screen receives the list's database id as an int extra, together with its
        // title.
        assertEquals(cid, toList.getIntExtra("classifyId", 0));
        assertEquals("睡前", toList.getStringExtra("classifyTitle"));
        longPressRow(listLv, 0);
        // A long press on the default list opens no dialog; the latest dialog is still the closed
        // add-list one.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); // the default list is kept
        longPressRow(listLv, 1);
        clickText(dialogView(), "确定");
        assertEquals(java.util.Arrays.asList("处方歌单"), texts(listLv));
        // Deleting the list also deletes every file of the songs it held.
        for (Localmusicmodel m : files) assertFalse(new File(m.Getpath()).exists());
    }

    /**
     * A local list's songs: a tap plays the list through MusicService (the marker follows, the
     * player opens), the top-right opens the player, a long press deletes a song and its file.
     */
    @Test
    public void localListPlaysAndDeletes() {
        OldPointsTest.oldSignIn(OldPointsTest.newMember("1367"), OldPointsTest.PW);
        queueInto(chooseAllOf101(), "白天");
        int cid = lists().get(1).getId();
        waitFor("the downloads", () -> DbSqlHelper.getInstance(app()).getPlayRecordByUidAndCid(uid(), cid).size() == 2);

        // The list is opened by its int id and title; the title becomes the top-bar text.
        MuiscListActivity list = open(new Intent(app(), MuiscListActivity.class).putExtra("classifyId", cid)
                .putExtra("classifyTitle", "白天"));
        ListView lv = list.findViewById(R.id.lv_list);
        TopBarView top = list.findViewById(R.id.top_bar);
        assertEquals("白天", top.getTv_tital().getText().toString());
        assertEquals(2, lv.getAdapter().getCount());
        click(top.getIv_right());
        // With nothing playing yet, the top-right only toasts `no_playlist`.
        assertEquals(list.getString(R.string.no_playlist), lastToast());

        // Tapping row 1 hands the whole list to `MusicService`, sets its current list id and
        // starts the player screen.
        tapRow(lv, 1);
        MusicService music = MyApplication.getInstance().getplayService();
        assertEquals(cid, music.getCurrentClassifyId());
        assertEquals(PlayingActivity.class.getName(), started(list).getComponent().getClassName());
        // Playback is paused and then the play-change broadcast is sent, so the list redraws its
        // marker without the song moving on.
        music.pause();
        list.sendBroadcast(new Intent("musictherapy_playchange"));
        shadowOf(Looper.getMainLooper()).idle();
        // the marker is on the song the service plays now (a short tone may already have ended)
        int at = music.getThisPlay_id().equals(DbSqlHelper.getInstance(app()).getPlayRecordByUidAndCid(uid(), cid).get(1).getId()) ? 1 : 0;
        assertEquals(View.VISIBLE, lv.getAdapter().getView(at, null, lv).findViewById(R.id.nowplaying).getVisibility());
        assertEquals(View.INVISIBLE, lv.getAdapter().getView(1 - at, null, lv).findViewById(R.id.nowplaying).getVisibility());
        // Now that a playlist exists, the top-right opens the player instead of toasting.
        click(top.getIv_right());
        assertEquals(PlayingActivity.class.getName(), started(list).getComponent().getClassName());

        // The path is read before the delete so the file's removal can be checked.
        String path = DbSqlHelper.getInstance(app()).getPlayRecordByUidAndCid(uid(), cid).get(0).Getpath();
        longPressRow(lv, 0);
        clickText(dialogView(), "确定");
        assertEquals(list.getString(R.string.delete_success), lastToast());
        assertEquals(1, lv.getAdapter().getCount());
        assertFalse(new File(path).exists());
        // The song's database row is gone as well, leaving one.
        assertEquals(1, DbSqlHelper.getInstance(app()).getPlayRecordByUidAndCid(uid(), cid).size());
    }

    /** While one list plays, another list's downloads and deletes leave the service's playlist. */
    @Test
    public void anotherListsDownloadsAndDeletesKeepThePlayingList() {
        OldPointsTest.oldSignIn(OldPointsTest.newMember("1367"), OldPointsTest.PW);
        queueInto(chooseAllOf101(), "白天");
        int day = lists().get(1).getId();
        waitFor("the downloads", () -> DbSqlHelper.getInstance(app()).getPlayRecordByUidAndCid(uid(), day).size() == 2);
        MuiscListActivity dayList = open(new Intent(app(), MuiscListActivity.class).putExtra("classifyId", day));
        // Playing the day list makes it the service's playlist; the pause keeps it from moving on.
        tapRow(dayList.findViewById(R.id.lv_list), 0);
        MusicService music = MyApplication.getInstance().getplayService();
        music.pause();

        // Category 102 gives two other songs for a second list.
        SongListActivity songs = open(new Intent(app(), SongListActivity.class).putExtra("classifyId", "102"));
        ListView online = ((PullToRefreshListView) songs.findViewById(R.id.pull_lv)).getRefreshableView();
        waitFor("the songs", () -> online.getAdapter().getCount() - online.getHeaderViewsCount() == 2);
        click(((TopBarView) songs.findViewById(R.id.top_bar)).getTv_right()); // 全选
        click(songs.findViewById(R.id.view_download));
        SelectClassify select = openStarted(songs);
        click(((TopBarView) select.findViewById(R.id.top_bar)).getTv_right());
        ((EditText) dialogView().findViewById(R.id.et_input)).setText("夜晚");
        clickText(dialogView(), "确定");
        // Index 2 is "夜晚", after the default list and "白天".
        int night = lists().get(2).getId();
        // The night list is opened before its downloads are queued, so the wait below checks that
        // it fills while open.
        MuiscListActivity nightList = open(new Intent(app(), MuiscListActivity.class).putExtra("classifyId", night));
        ListView lv = nightList.findViewById(R.id.lv_list);
        // Row 2 in `SelectClassify` is the night list.
        tapRow(select.findViewById(R.id.locallist), 2);
        click(select.findViewById(R.id.view_download));
        passTime(11_000);
        waitFor("the night list's downloads", () -> lv.getAdapter().getCount() == 2);
        // Downloading into another list leaves the service on the day list with its two songs.
        assertEquals(day, music.getCurrentClassifyId());
        assertEquals(2, music.Getlistsize());

        // Deleting a night song changes neither the service's current list nor its size.
        longPressRow(lv, 0);
        clickText(dialogView(), "确定");
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(day, music.getCurrentClassifyId());
        assertEquals(2, music.Getlistsize());
    }
}
