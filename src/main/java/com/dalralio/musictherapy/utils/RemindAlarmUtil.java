/*
 * Keeps reminders as one JSON list in private preferences and mirrors each one as an AlarmManager
 * alarm. Every change reads the whole list, edits it and writes it back inside a lock on the
 * class, so callers in this process do not lose each other's edits. Alarms are matched by a
 * PendingIntent whose request code is the remindId, which is how alterAlarm and cancelAlarm reach
 * the alarm that addAlarm set. When an alarm fires, AlarmReceiver looks the reminder up again by
 * id, so an id with no stored reminder shows nothing.
 */
package com.dalralio.musictherapy.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.RemindModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reminders: kept in the app's preferences and each set as an AlarmManager alarm at its
 * longTime. When one goes off, AlarmReceiver shows it as a notification and plays its sound
 * (voice_num 0-3: the built-in internalringtone_1000..1003, 4: the recording at record_uri).
 * The receiver must be declared in the manifest.
 */
public class RemindAlarmUtil {

    public static final String ACTION_REMIND = "com.dalralio.musictherapy.remind_alarm";
    public static final String EXTRA_REMIND_ID = "remindId";

    private static final String PREFS = "remind_alarm";
    private static final String KEY_LIST = "remind_list";
    private static final String KEY_NEXT_ID = "remind_next_id";
    private static final String CHANNEL_ID = "musictherapy_remind";

    private Context context;

    public RemindAlarmUtil(Context context) {
        this.context = context;
    }

    /**
     * Stores a new reminder under a new remindId and sets its alarm.
     */
    public void addAlarm(RemindModel info, boolean recording, String recordUri) {
        // The recording path is set only when recording is true and a path is given; otherwise any
        // record_uri the model already holds is kept.
        if (recording && recordUri != null) {
            info.setRecord_uri(recordUri);
        }
        synchronized (RemindAlarmUtil.class) {
            SharedPreferences sp = prefs(context);
            // Ids come from a stored counter that starts at 1: the first reminder gets 1 and the
            // counter moves to 2. The counter is advanced under the same lock as the list write.
            int id = sp.getInt(KEY_NEXT_ID, 1);
            sp.edit().putInt(KEY_NEXT_ID, id + 1).apply();
            info.setRemindId(id);
            List<RemindModel> all = readAll(context);
            all.add(info);
            writeAll(context, all);
        }
        // The alarm is set outside the lock, since only the stored list needs it.
        setAlarm(info);
    }

    /**
     * Replaces the stored reminder with the same remindId and sets its alarm again.
     */
    public void alterAlarm(RemindModel info, boolean recording, String recordUri) {
        if (recording && recordUri != null) {
            info.setRecord_uri(recordUri);
        }
        synchronized (RemindAlarmUtil.class) {
            List<RemindModel> all = readAll(context);
            boolean found = false;
            for (int i = 0; i < all.size(); i++) {
                // Matches by remindId and replaces only the first match. A reminder that is not
                // stored yet is appended, so this method also works as an insert.
                if (all.get(i).getRemindId() == info.getRemindId()) {
                    all.set(i, info);
                    found = true;
                    break;
                }
            }
            if (!found) {
                all.add(info);
            }
            writeAll(context, all);
        }
        // Cancels the old alarm and its PendingIntent before setting the new time, so only one
        // alarm exists for this id.
        cancelPending(info.getRemindId());
        setAlarm(info);
    }

    /**
     * Cancels the alarm and deletes the reminder.
     */
    public void cancelAlarm(int remindId) {
        // The alarm is cancelled even when no stored reminder has this id.
        cancelPending(remindId);
        synchronized (RemindAlarmUtil.class) {
            List<RemindModel> all = readAll(context);
            // Walks backwards so that removing an entry does not skip the next one, and removes
            // every entry with this id, not only the first.
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).getRemindId() == remindId) {
                    all.remove(i);
                }
            }
            writeAll(context, all);
        }
    }

    /**
     * The reminders of this uid (all when null), earliest first.
     */
    public List<RemindModel> getAllRemind(String uid) {
        List<RemindModel> all;
        synchronized (RemindAlarmUtil.class) {
            all = readAll(context);
        }
        List<RemindModel> list = new ArrayList<RemindModel>();
        for (RemindModel info : all) {
            // A null uid keeps all reminders. Otherwise only exact uid matches are kept, so
            // reminders stored with a null uid appear only in the null case.
            if (uid == null || uid.equals(info.getUid())) {
                list.add(info);
            }
        }
        Collections.sort(list, new Comparator<RemindModel>() {
            @Override
            public int compare(RemindModel a, RemindModel b) {
                // Long.compare avoids the overflow that subtracting two long times and casting the
                // result to int could cause.
                return Long.compare(a.getLongTime(), b.getLongTime());
            }
        });
        return list;
    }

    /**
     * Sets the alarms again (they do not survive a restart of the phone or the app's data): every
     * reminder of this uid (all when null) still ahead.
     */
    public void updateAllAlarm(String uid) {
        long now = System.currentTimeMillis();
        // Past reminders are skipped because an alarm set at a past time goes off at once. Setting
        // an alarm that is already set replaces it, since the PendingIntent matches.
        for (RemindModel info : getAllRemind(uid)) {
            if (info.getLongTime() > now) {
                setAlarm(info);
            }
        }
    }

    private void setAlarm(RemindModel info) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        PendingIntent pi = pendingIntent(context, info.getRemindId());
        // From API 31, setExact throws unless the app may schedule exact alarms, so without that
        // permission an inexact alarm is set instead. Before API 19, set itself was exact.
        if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms()) {
            am.set(AlarmManager.RTC_WAKEUP, info.getLongTime(), pi);
        } else if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, info.getLongTime(), pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, info.getLongTime(), pi);
        }
    }

    private void cancelPending(int remindId) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = pendingIntent(context, remindId);
        if (am != null) {
            am.cancel(pi);
        }
        // Cancelling the PendingIntent as well removes it from the system, so a later
        // pendingIntent call creates a fresh one.
        pi.cancel();
    }

    private static PendingIntent pendingIntent(Context context, int remindId) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(ACTION_REMIND);
        intent.putExtra(EXTRA_REMIND_ID, remindId);
        // FLAG_UPDATE_CURRENT puts the latest extra into an existing matching PendingIntent.
        // Extras take no part in matching, so the request code remindId is what keeps each
        // reminder's alarm separate.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            // FLAG_IMMUTABLE exists from API 23, and from API 31 a mutability flag is required.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, remindId, intent, flags);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static List<RemindModel> readAll(Context context) {
        String json = prefs(context).getString(KEY_LIST, null);
        // A missing or unreadable JSON value yields an empty list, and the next writeAll then
        // overwrites the stored value.
        List<RemindModel> list = null;
        if (json != null) {
            try {
                list = new Gson().fromJson(json, new TypeToken<List<RemindModel>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<RemindModel>() : list;
    }

    private static void writeAll(Context context, List<RemindModel> list) {
        // apply writes to storage asynchronously but updates the in-memory preferences at once, so
        // a readAll right after this sees the new list.
        prefs(context).edit().putString(KEY_LIST, new Gson().toJson(list)).apply();
    }

    /**
     * Takes the same class lock as the writers before reading the list.
     */
    private static RemindModel find(Context context, int remindId) {
        synchronized (RemindAlarmUtil.class) {
            for (RemindModel info : readAll(context)) {
                if (info.getRemindId() == remindId) {
                    return info;
                }
            }
        }
        return null;
    }

    /** The sound of a reminder, or null. */
    private static Uri voiceUri(Context context, RemindModel info) {
        // voice_num indexes this array directly: 0 gives internalringtone_1000 and 3 gives
        // internalringtone_1003.
        int[] voiceid = new int[]{R.raw.internalringtone_1000, R.raw.internalringtone_1001,
                R.raw.internalringtone_1002, R.raw.internalringtone_1003};
        int num = info.getVoice_num();
        if (num >= 0 && num < voiceid.length) {
            // An android.resource URI built from the package name and the resource id lets
            // MediaPlayer open the raw resource.
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + voiceid[num]);
        }
        // Value 4 means the recording and is used only when a non-blank path is stored. Any other
        // number, or 4 without a path, means no sound.
        if (num == 4 && !StringUtils.isBlank(info.getRecord_uri())) {
            return Uri.fromFile(new File(info.getRecord_uri()));
        }
        return null;
    }

    /**
     * Receives a reminder's alarm: notification with its text, and its sound.
     */
    public static class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The id is -1 when the extra is missing; find then returns null unless a reminder was
            // stored with that id.
            int remindId = intent.getIntExtra(EXTRA_REMIND_ID, -1);
            RemindModel info = find(context, remindId);
            if (info == null) {
                return;
            }
            showNotification(context, info);
            playVoice(context, info);
        }

        private void showNotification(Context context, RemindModel info) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                // The channel is created only if absent, and it has no sound of its own, so the
                // only sound heard is the one playVoice plays. Once a channel exists, the platform
                // keeps its importance and sound, so changing them here affects only devices where
                // the channel was not yet created.
                if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "提醒", NotificationManager.IMPORTANCE_HIGH);
                    channel.setSound(null, null);
                    manager.createNotificationChannel(channel);
                }
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(R.drawable.logo)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.remindstr_tip) + info.getRemindContent())
                    .setAutoCancel(true);
            // The remindId is the notification id, so the same reminder firing again replaces its
            // notification instead of adding another.
            manager.notify(info.getRemindId(), builder.build());
        }

        private void playVoice(Context context, RemindModel info) {
            Uri uri = voiceUri(context, info);
            if (uri == null) {
                return;
            }
            // create returns null when the sound cannot be opened, for example when a recording
            // file no longer exists; then nothing plays.
            MediaPlayer mediaPlayer = MediaPlayer.create(context.getApplicationContext(), uri);
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released when playback ends, since the receiver keeps no
                    // reference to it.
                    mp.release();
                }
            });
            mediaPlayer.start();
        }
    }
}
