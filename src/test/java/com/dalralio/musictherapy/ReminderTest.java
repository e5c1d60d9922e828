/*
 * Robolectric tests for the reminder screens: the reminder list, the add/edit form and its time
 * dialog, the sound chooser, the recording screen and the alarms behind each reminder. Each test
 * drives one screen at a time. A result is handed back by hand with receiveResult, because
 * Robolectric records a started activity but neither runs it nor returns its result to the caller.
 * The save and record helpers are the shared steps most tests chain together. Alarms are checked
 * through the shadow AlarmManager's list of scheduled alarms, and private fields of a screen are
 * read by reflection where no view shows them.
 */
package com.dalralio.musictherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalralio.musictherapy.activity.AddRemind;
import com.dalralio.musictherapy.activity.RecordMusicActivity;
import com.dalralio.musictherapy.activity.RepertoryRemind;
import com.dalralio.musictherapy.activity.SelectVoiceActivity;
import com.dalralio.musictherapy.adapter.RecordMusicAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Issue 14: the reminder list, adding/editing a reminder, its sound, recordings, the alarms. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AppTestSupport {

    /**
     * Runs before every test so that each one starts with playback and external storage usable.
     */
    @Before
    public void playable() {
        // Touches the application first so that the shadow settings below apply to an app that
        // already exists.
        app();
        // The media shadows play anything for one second (no real sound here).
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The recording screen writes its takes under the external storage directory (see the path
        // built in backWhileRecordingStopsAndDropsTheTake), so the storage state is set to mounted
        // for every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the application's real AlarmManager. Tests wrap it in shadowOf to list the alarms
     * the screens scheduled, and to fire or cancel them.
     */
    private static AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    /** Picks hh:mm on the time row's dialog and confirms it. */
    private static void pickTime(AddRemind add, int hour, int minute) {
        // Tapping the time row opens the dialog. That dialog is then the latest one ShadowDialog
        // knows, which is what the cast on the next line relies on.
        click(add.findViewById(R.id.layout_remind_time));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker is not looked up by id but found by walking the dialog's whole view tree, so
        // the dialog's layout does not have to be known here.
        TimePicker picker = findPicker(d.getWindow().getDecorView());
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        // Confirming with the positive button is what stores the time. Closing the dialog any
        // other way would leave AddRemind without a time, and saving would then show the
        // choose-a-time toast checked in reminderListAddEditDelete.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the time dialog to close", () -> !d.isShowing());
    }

    /**
     * Depth-first search: returns the view itself if it is a TimePicker, otherwise the first
     * TimePicker found among its children in child order. Returns null if the tree holds none, and
     * pickTime would then fail on that null.
     */
    private static TimePicker findPicker(View v) {
        if (v instanceof TimePicker) return (TimePicker) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TimePicker p = findPicker(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    /** Opens AddRemind from the list (add, or a tap on a row), fills it, saves it, hands the result back. */
    private static void save(RepertoryRemind list, AddRemind add, String text, int hour, int minute) {
        ((EditText) add.findViewById(R.id.et_remindStr)).setText(text);
        // The time must be picked before btn_ok is pressed. Without it the form refuses to save
        // and stays open, as the first save attempt in reminderListAddEditDelete shows.
        pickTime(add, hour, minute);
        click(add.findViewById(R.id.btn_ok));
        assertTrue(add.isFinishing());
        // 100 is the result code AddRemind sets after a successful add or edit; the list only
        // reloads on that code.
        assertEquals(100, shadowOf(add).getResultCode());
        // Delivers that code to the list as the answer to the AddRemind request. The same call
        // serves both adding and editing, since both start AddRemind.
        shadowOf(list).receiveResult(new Intent(list, AddRemind.class), 100, null);
        // The condition is already true, so this only lets waitFor run its own step once before
        // the rows are read.
        waitFor("the list", () -> true);
    }

    /**
     * Reads every text shown in the list's rows, in row order. The time and the reminder text of
     * one reminder are separate entries.
     */
    private static List<String> rows(RepertoryRemind list) {
        ListView lv = list.findViewById(R.id.lv_remind);
        // A ListView makes no child views until it is measured and laid out. The 1080x1920 box is
        // large enough for these few rows, and without it texts would see an empty list.
        lv.measure(0, 0);
        lv.layout(0, 0, 1080, 1920);
        return texts(lv);
    }

    /**
     * Covers the list end to end: an empty state, two adds, an in-place edit, then a delete that
     * must persist. The alarm count is checked after each step.
     */
    @Test
    public void reminderListAddEditDelete() {
        RepertoryRemind list = open(new Intent(app(), RepertoryRemind.class));
        // With no stored reminders the list shows its no-data view.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_nodata).getVisibility());

        // add: the top bar's right text opens AddRemind for result 21
        clickText(list.getWindow().getDecorView(), app().getString(R.string.add_remind));
        // openStarted builds whichever activity the list just started, here AddRemind.
        AddRemind add = openStarted(list);
        ((EditText) add.findViewById(R.id.et_remindStr)).setText("吃药");
        click(add.findViewById(R.id.btn_ok));
        // The first save attempt has text but no time, so it only shows a toast and the form stays
        // open (next line).
        assertEquals("请选择时间", lastToast());   // saving without a time
        assertFalse(add.isFinishing());
        save(list, add, "吃药", 21, 30);
        assertEquals(app().getString(R.string.add_remind_success), lastToast());

        clickText(list.getWindow().getDecorView(), app().getString(R.string.add_remind));
        save(list, openStarted(list), "听音乐", 22, 15);
        String tip = app().getString(R.string.remindstr_tip);
        // Each reminder adds two entries to the list: its time as hh:mm, and its text behind the
        // remindstr_tip prefix. For 21:30 with 吃药 that gives "21:30" and tip + "吃药".
        assertTrue(rows(list).toString(), rows(list).containsAll(java.util.Arrays.asList(
                "21:30", tip + "吃药", "22:15", tip + "听音乐")));
        // Each saved reminder schedules one alarm, so two adds give two alarms.
        assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());

        // a tap edits the first one in place (same id, alarm moved)
        ListView lv = list.findViewById(R.id.lv_remind);
        // performItemClick needs the row view, which exists only because rows() laid the list out
        // just above.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        AddRemind edit = openStarted(list);
        // The edit form opens filled with the stored text, which shows the tapped row's reminder
        // was handed over.
        assertEquals("吃药", ((EditText) edit.findViewById(R.id.et_remindStr)).getText().toString());
        save(list, edit, "吃药两片", 20, 0);
        assertEquals(app().getString(R.string.update_remind_success), lastToast());
        assertTrue(rows(list).contains(tip + "吃药两片"));
        assertFalse(rows(list).contains(tip + "吃药"));
        // The edit replaces the reminder's alarm rather than adding one, so the count stays at
        // two.
        assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());

        // delete the second row: its alarm goes with it, a new list shows one
        lv.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        // Deleting a row cancels its alarm straight away, without any result round trip.
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        // A freshly opened list reads the stored reminders again, which shows the delete was
        // persisted and did not just drop a row from the screen.
        List<String> after = rows(open(new Intent(app(), RepertoryRemind.class)));
        assertTrue(after.contains(tip + "吃药两片"));
        assertFalse(after.contains(tip + "听音乐"));
    }

    /**
     * Pressing back with unsaved text asks for confirmation first. The dialog shows the
     * give-up-edit text and the form does not finish.
     */
    @Test
    public void backAsksBeforeDroppingAnEdit() {
        AddRemind add = open(new Intent(app(), AddRemind.class));
        ((EditText) add.findViewById(R.id.et_remindStr)).setText("散步");
        // The top bar's left icon has no fixed id in this layout, so its id is read from the
        // TopBarView and then looked up inside the bar.
        click(add.findViewById(R.id.top_bar).findViewById(
                ((com.dalralio.musictherapy.widget.TopBarView) add.findViewById(R.id.top_bar)).getIv_left().getId()));
        // dialogView returns the content of the dialog that is showing, and its texts are searched
        // on the next line.
        View dialog = dialogView();
        assertTrue(texts(dialog).contains(app().getString(R.string.l_giveup_edit)));
        assertFalse(add.isFinishing());
    }

    /**
     * Chooses a built-in sound, then a recorded clip, and checks that each choice reaches the
     * reminder form's sound label.
     */
    @Test
    public void chooseBuiltInSoundThenRecordedClip() throws Exception {
        // AddRemind is opened directly; choosing a sound does not need the list.
        AddRemind add = open(new Intent(app(), AddRemind.class));
        click(add.findViewById(R.id.ll_sing));
        SelectVoiceActivity voice = openStarted(add);
        ListView lv = voice.findViewById(R.id.lv_voice);
        lv.measure(0, 0);
        lv.layout(0, 0, 1080, 1920);
        // Position 2 in the sound list is the 钟琴 sound. Tapping a row both previews it and marks
        // it as chosen.
        lv.performItemClick(lv.getChildAt(2), 2, 2);          // 钟琴, a preview plays
        voice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(voice.isFinishing());
        // Back on the sound screen returns result code 22, with the chosen position in the "type"
        // extra (2 here).
        assertEquals(22, shadowOf(voice).getResultCode());
        assertEquals(2, shadowOf(voice).getResultIntent().getIntExtra("type", -1));
        // the raw id kept in the setting is the resource's own id
        assertEquals(String.valueOf(R.raw.internalringtone_1002), constants.Constants.GET_SPU_VOICE(app()));
        // Hands the sound screen's result to AddRemind; its label then shows the chosen sound's
        // name.
        shadowOf(add).receiveResult(new Intent(add, SelectVoiceActivity.class), 22, shadowOf(voice).getResultIntent());
        assertEquals("钟琴", ((TextView) add.findViewById(R.id.tv_sing)).getText().toString());

        // on to record: the clip returns through the sound screen to the reminder
        click(add.findViewById(R.id.ll_sing));
        voice = openStarted(add);
        // The recording entry on the sound screen opens RecordMusicActivity for a result.
        click(voice.findViewById(R.id.ll_recording));
        RecordMusicActivity rec = openStarted(voice);
        record(rec);
        rec.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent clip = shadowOf(rec).getResultIntent();
        // After a saved take, pressing back on the recording screen returns an intent with
        // ischoose set to true.
        assertTrue(clip.getBooleanExtra("ischoose", false));
        // The clip's intent is passed on with RESULT_CANCELED. The sound screen still takes the
        // clip and finishes (next line), so it reacts to the intent's extras and not to this code.
        shadowOf(voice).receiveResult(new Intent(voice, RecordMusicActivity.class), Activity.RESULT_CANCELED, clip);
        assertTrue(voice.isFinishing());
        // The sound screen then returns code 22 to AddRemind just as it does for a built-in sound,
        // and the label shows the recording's name instead of a sound name.
        shadowOf(add).receiveResult(new Intent(add, SelectVoiceActivity.class), 22, shadowOf(voice).getResultIntent());
        assertEquals("音频1", ((TextView) add.findViewById(R.id.tv_sing)).getText().toString());
    }

    /** One take: 录音, the microphone writes (the recorder is a shadow, so the test writes its file), 停止, save. */
    private static File record(RecordMusicActivity rec) throws Exception {
        // One button both starts and stops a take. Its text tells which state the screen is in.
        TextView tvRecord = rec.findViewById(R.id.tv_record);
        click(tvRecord);
        assertEquals("停止", tvRecord.getText().toString());
        // Lets three seconds of recording pass on the main looper's clock before the take is
        // stopped.
        passTime(3000);
        click(tvRecord);
        assertEquals("完成录制", ((TextView) rec.findViewById(R.id.tv_record_tip)).getText().toString());
        // the name the screen gave this take; the shadow recorder wrote nothing into it
        File take = (File) org.robolectric.util.ReflectionHelpers.getField(rec, "recordingfile");
        // Writes a few bytes into that file, so the saved take exists on disk and is not empty.
        try (FileOutputStream out = new FileOutputStream(take)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // Saving adds the take to the screen's list. The file is returned so callers can check it
        // later.
        click(rec.findViewById(R.id.iv_save));
        return take;
    }

    /**
     * Records three takes, checks that a fourth is refused, then checks how the static choose
     * index follows selection and deletion.
     */
    @Test
    public void recordUpToThreeClipsPlayAndDelete() throws Exception {
        // choose is a static field shared across screens. Setting it past the end of a three-clip
        // list checks that the screen does not depend on an index left by an earlier screen.
        RecordMusicAdapter.choose = 5;   // left over from an earlier screen with more clips
        RecordMusicActivity rec = open(new Intent(app(), RecordMusicActivity.class));
        record(rec);
        // Lets the clock move on between takes, so each take is started at a different time.
        passTime(1000);
        record(rec);
        passTime(1000);
        record(rec);
        ListView lv = rec.findViewById(R.id.lv_list);
        assertEquals(3, lv.getAdapter().getCount());
        // A fourth press of the record button is refused with a toast, and the list stays at three
        // clips.
        click(rec.findViewById(R.id.tv_record));
        assertEquals("录音数量不能超过3个", lastToast());

        lv.measure(0, 0);
        lv.layout(0, 0, 1080, 1920);
        lv.performItemClick(lv.getChildAt(1), 1, 1);      // choose and play the second clip
        // Tapping row 1 both plays the clip and stores its position in RecordMusicAdapter.choose.
        assertEquals(1, RecordMusicAdapter.choose);

        // 编辑 switches the list into edit mode, which shows a delete button on each row. The list
        // is laid out again afterwards so those rows exist.
        clickText(rec.getWindow().getDecorView(), "编辑");
        lv.measure(0, 0);
        lv.layout(0, 0, 1080, 1920);
        clickText(lv.getChildAt(0), "删除");
        assertEquals(2, lv.getAdapter().getCount());
        // Deleting row 0, which sits before the chosen row 1, moves choose down by one to 0. The
        // same file stays chosen.
        assertEquals(0, RecordMusicAdapter.choose);        // the chosen one stays chosen (now first)
        File chosen = (File) lv.getAdapter().getItem(0);

        rec.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back returns the chosen file's absolute path in the record_uri extra.
        assertEquals(chosen.getAbsolutePath(), shadowOf(rec).getResultIntent().getStringExtra("record_uri"));
    }

    @Test
    public void backWhileRecordingStopsAndDropsTheTake() throws Exception {
        RecordMusicActivity rec = open(new Intent(app(), RecordMusicActivity.class));
        click(rec.findViewById(R.id.tv_record));
        passTime(3000);
        // Builds the take's path the way the screen does: the MusicTherapy_Record folder under
        // external storage, plus the private voiceName of the current take.
        File take = new File(Environment.getExternalStorageDirectory() + "/MusicTherapy_Record",
                (String) org.robolectric.util.ReflectionHelpers.getField(rec, "voiceName"));
        try (FileOutputStream out = new FileOutputStream(take)) {   // what the microphone wrote so far
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        TextView time = rec.findViewById(R.id.tv_time);
        String shown = time.getText().toString();
        rec.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The partial take was deleted when the screen was left.
        assertFalse(take.exists());
        // Thirty seconds is the full countdown length. If the countdown were still running, the
        // time text would have changed by now.
        passTime(30_000);
        assertEquals(shown, time.getText().toString());   // the 30-second countdown ended with the screen
    }

    @Test
    public void soundPreviewsAreReleased() {
        // Builds the activity through a controller rather than open(), so the test can later drive
        // pause, stop and destroy itself.
        org.robolectric.android.controller.ActivityController<SelectVoiceActivity> c = org.robolectric.Robolectric
                .buildActivity(SelectVoiceActivity.class, new Intent(app(), SelectVoiceActivity.class)).setup();
        ListView lv = c.get().findViewById(R.id.lv_voice);
        lv.measure(0, 0);
        lv.layout(0, 0, 1080, 1920);
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        // mediaPlayer is the private field holding the current preview's player. It is read after
        // each tap to get the two separate players.
        MediaPlayer first = org.robolectric.util.ReflectionHelpers.getField(c.get(), "mediaPlayer");
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        MediaPlayer last = org.robolectric.util.ReflectionHelpers.getField(c.get(), "mediaPlayer");
        // Starting a second preview releases the first player; a released player is in the END
        // state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Destroying the screen releases the player of the last preview as well.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    /**
     * Checks that a reminder's alarm posts a notification, and that the main screen schedules the
     * stored reminders again.
     */
    @Test
    public void alarmFiresAndIsRegisteredAgainAtStart() {
        RepertoryRemind list = open(new Intent(app(), RepertoryRemind.class));
        clickText(list.getWindow().getDecorView(), app().getString(R.string.add_remind));
        save(list, openStarted(list), "做测试", 23, 45);
        ShadowAlarmManager am = shadowOf(alarms());
        // The single reminder saved above gives the only scheduled alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = am.getScheduledAlarms().get(0);

        // fireAlarm sends the alarm's PendingIntent, which reaches the code that posts the
        // reminder notification.
        am.fireAlarm(alarm);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        String shown = app().getString(R.string.remindstr_tip) + "做测试";
        // The notification's text is the remindstr_tip prefix followed by the reminder text. It is
        // looked for among all posted notifications, since others may also be showing.
        waitFor("the reminder's notification", () -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> shown.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));

        // the main screen sets every stored reminder's alarm again
        alarms().cancel(alarm.operation);
        assertTrue(am.getScheduledAlarms().isEmpty());
        signIn(MEMBER, PASSWORD);
        // One stored reminder gives exactly one alarm after sign-in.
        assertEquals(1, am.getScheduledAlarms().size());
    }
}
