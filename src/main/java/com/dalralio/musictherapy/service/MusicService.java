package com.dalralio.musictherapy.service;

import Bean.MusicVo_Entity;
import Bean.PlayLogVo_Entity_Result;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.activity.MainActivity;
import com.dalralio.musictherapy.model.Localmusicmodel;
import com.dalralio.musictherapy.utils.player.AudioPlayer;
import com.dalralio.musictherapy.utils.player.AudioPlayerCallback;
import com.dalralio.musictherapy.utils.player.AudioPlayerProgressCallback;
import com.dalralio.musictherapy.utils.player.MusicUtil;
import com.dalralio.musictherapy.utils.player.OnMusicPlayChangeLisener;
import com.dalralio.musictherapy.utils.player.PlayState;

import constants.Constants;

import eventbus.MainEvent_CurPlay;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 音乐播放服务: keeps the playlist, plays it through AudioPlayer (with the member's tinnitus
 * notch), and tells the screens about every change: the bound listener (player screen), the
 * EventBus MainEvent_CurPlay (home, music library) and the "musictherapy_playchange" broadcast
 * (old list screen). Played seconds go to /playLog/update, whose reply (today's minutes) travels
 * inside MainEvent_CurPlay.
 * Play modes: 1 order (the list repeats), 2 random, 3 single-loop. Play states as AudioPlayer:
 * 1 playing, 2 paused, 3 stopped / nothing to play.
 */
public class MusicService extends Service {

    public static final String ACTION_PLAY_CHANGE = "musictherapy_playchange";
    private static final int NOTIFY_ID = 1098;
    private static final String CHANNEL_ID = "musictherapy_play";
    /** Played time is reported once this many seconds have piled up while playing. */
    private static final int REPORT_EVERY_SEC = 60;

    private final MyBinder binder = new MyBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();

    /** MusicVo_Entity items; the old screens hand Localmusicmodel ones, turned into MusicVo_Entity when read. */
    private final List playlist = new ArrayList();
    private int curPosition = -1;
    private MusicVo_Entity playingItem;
    private int now_mode = 1;
    /** 1 playing, 2 paused, 3 stopped: what the screens asked for; the music thread follows it a frame later. */
    private int playState = PlayState.PLAY_STATE_NO_PLAY;
    /** A resume waits for the music thread to leave its paused loop. */
    private boolean resumePending = false;
    /** Old screens: id of the local song list the playlist came from (-1: none). */
    private int currentClassifyId = -1;

    private AudioPlayer player;
    private OnMusicPlayChangeLisener playChangeLisener;
    private PlayLogVo_Entity_Result playLogResult;
    /** AudioPlayer's played seconds already sent to the server. */
    private long reportedSec = 0;
    private boolean foreground = false;

    public class MyBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started through startForegroundService on API 26+, so the notification goes up at once.
        showMusicNotify();
        getPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showMusicNotify();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        myOnDestroy();
        super.onDestroy();
    }

    /**
     * The player is made on the main thread, so its callbacks arrive there.
     */
    private AudioPlayer getPlayer() {
        if (player == null) {
            try {
                player = AudioPlayer.getInstance();
                player.setAudioPlayerCallback(audioPlayerCallback);
                player.setPlayProgressListener(progressCallback);
                reportedSec = player.getAlreadyPlayingSection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return player;
    }

    private AudioPlayerCallback audioPlayerCallback = new AudioPlayerCallback() {
        @Override
        public void playOver() {
            uploadPlayTime();
            int next = nextPosition(true);
            if (next < 0 || !PlaycurPosition(next, false)) {
                playState = PlayState.PLAY_STATE_NO_PLAY;
                notifyPlayState("playPause");
            }
        }

        @Override
        public void playFail() {
            uploadPlayTime();
            playState = PlayState.PLAY_STATE_NO_PLAY;
            resumePending = false;
            notifyPlayState("playPause");
        }
    };

    private AudioPlayerProgressCallback progressCallback = new AudioPlayerProgressCallback() {
        @Override
        public void playprogress(double percent) {
            if (playChangeLisener != null && playingItem != null) {
                playChangeLisener.playprogress(playingItem.getTotalProgress(), percent);
            }
            if (player != null && player.getAlreadyPlayingSection() - reportedSec >= REPORT_EVERY_SEC) {
                uploadPlayTime();
            }
        }
    };

    //----------------------------------------------------播放列表----------------------------------------------------

    /**
     * Adds a song at the end unless one with the same musicId is there; returns its index.
     */
    public synchronized int addPlayItem(MusicVo_Entity obj) {
        if (obj == null) {
            return -1;
        }
        int index = indexOf(obj.getMusicId());
        if (index >= 0) {
            return index;
        }
        playlist.add(obj);
        return playlist.size() - 1;
    }

    /**
     * Removes the song with the same musicId. Removing the playing one stops playback.
     */
    public synchronized void delPlayItem(MusicVo_Entity obj) {
        if (obj == null) {
            return;
        }
        int index = indexOf(obj.getMusicId());
        if (index < 0) {
            return;
        }
        playlist.remove(index);
        if (index < curPosition) {
            curPosition--;
        } else if (index == curPosition) {
            stop();
        }
    }

    private int indexOf(String musicId) {
        for (int i = 0; i < playlist.size(); i++) {
            MusicVo_Entity item = itemAt(i);
            if (item != null && item.getMusicId() != null && item.getMusicId().equals(musicId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The entry at i as a MusicVo_Entity; an old Localmusicmodel entry is replaced by its
     * MusicVo_Entity form.
     */
    @SuppressWarnings("unchecked")
    private MusicVo_Entity itemAt(int i) {
        Object o = playlist.get(i);
        if (o instanceof Localmusicmodel) {
            MusicVo_Entity item = toMusicVo((Localmusicmodel) o);
            playlist.set(i, item);
            return item;
        }
        return (MusicVo_Entity) o;
    }

    private MusicVo_Entity toMusicVo(Localmusicmodel info) {
        MusicVo_Entity item = new MusicVo_Entity();
        item.setMusicId(info.getId());
        item.setName(info.Getlocaltitle());
        item.setPath(info.Getpath());
        item.setTotalProgress(info.getTotalProgress());
        item.setSize(info.Getsize());
        item.setImgByteArray(info.getImgByteArray());
        return item;
    }

    public synchronized List Getplaylist() {
        for (int i = 0; i < playlist.size(); i++) {
            itemAt(i);
        }
        return playlist;
    }

    public synchronized int Getlistsize() {
        return playlist.size();
    }

    /**
     * Old screens: the playlist becomes this local song list. The position is kept; the caller
     * corrects it.
     */
    @SuppressWarnings("unchecked")
    public synchronized void Setplaylist(List<Localmusicmodel> list, int cid) {
        playlist.clear();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                playlist.add(toMusicVo(list.get(i)));
            }
        }
        currentClassifyId = cid;
    }

    public int getCurrentClassifyId() {
        return currentClassifyId;
    }

    public int GetcurPosition() {
        return curPosition;
    }

    public void SetcurPosition(int position) {
        curPosition = position;
    }

    //----------------------------------------------------播放控制----------------------------------------------------

    /**
     * Plays the entry at idx from its local file. False when the index or the file is not there.
     */
    public boolean PlaycurPosition(int idx, boolean isContinue) {
        MusicVo_Entity item;
        synchronized (this) {
            if (idx < 0 || idx >= playlist.size()) {
                return false;
            }
            item = itemAt(idx);
        }
        if (item == null || item.getPath() == null) {
            return false;
        }
        File file = new File(item.getPath());
        if (!file.exists()) {
            return false;
        }
        AudioPlayer audioPlayer = getPlayer();
        if (audioPlayer == null) {
            return false;
        }
        uploadPlayTime();
        if (item.getTotalProgress() == 0) {
            MusicUtil.fullMusicInfo(file, item);
        }
        curPosition = idx;
        playingItem = item;
        playState = PlayState.PLAY_STATE_PLAYING;
        resumePending = false;
        audioPlayer.play(file.getAbsolutePath());

        showMusicNotify();
        if (playChangeLisener != null) {
            playChangeLisener.playingobj(item);
            playChangeLisener.playStart();
        }
        postCurPlay("");
        postCurPlay("playStart");
        sendPlayChange();
        return true;
    }

    /**
     * The next index for the mode; afterEnd: the current song ended by itself (single-loop
     * repeats it).
     */
    private synchronized int nextPosition(boolean afterEnd) {
        int size = playlist.size();
        if (size == 0) {
            return -1;
        }
        if (now_mode == 2) {
            return randomPosition(size);
        }
        if (now_mode == 3 && afterEnd && curPosition >= 0 && curPosition < size) {
            return curPosition;
        }
        return (curPosition + 1) % size;
    }

    private int randomPosition(int size) {
        if (size == 1) {
            return 0;
        }
        int p = random.nextInt(size - 1);
        return p >= curPosition ? p + 1 : p;
    }

    /** 上一首 */
    public void Toprev() {
        int prev;
        synchronized (this) {
            int size = playlist.size();
            if (size == 0) {
                return;
            }
            if (now_mode == 2) {
                prev = randomPosition(size);
            } else {
                prev = curPosition <= 0 ? size - 1 : Math.min(curPosition, size) - 1;
            }
        }
        PlaycurPosition(prev, false);
    }

    /** 下一首 */
    public void Tonext() {
        int next = nextPosition(false);
        if (next >= 0) {
            PlaycurPosition(next, false);
        }
    }

    public void pause() {
        if (player == null || playingItem == null || playState != PlayState.PLAY_STATE_PLAYING) {
            return;
        }
        playState = PlayState.PLAY_STATE_PAUSE;
        resumePending = false;
        player.pause();
        uploadPlayTime();
        notifyPlayState("playPause");
    }

    public void playContinue() {
        if (player == null || playingItem == null || playState != PlayState.PLAY_STATE_PAUSE || player.getPlayState() == PlayState.PLAY_STATE_NO_PLAY) {
            return;
        }
        playState = PlayState.PLAY_STATE_PLAYING;
        resumePending = true;
        resumeRunnable.run();
        notifyPlayState("playStart");
    }

    /**
     * AudioPlayer resumes only from its paused state, which its music thread reaches one frame
     * after pause(); until then the resume is tried again.
     */
    private final Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!resumePending || player == null) {
                return;
            }
            int state = player.getPlayState();
            if (state == PlayState.PLAY_STATE_PAUSE) {
                resumePending = false;
                player.PlayContinue();
            } else if (state == PlayState.PLAY_STATE_PLAYING) {
                mainHandler.postDelayed(this, 20);
            } else {
                resumePending = false;
            }
        }
    };

    /** Old screens: stops playback; nothing is current afterwards. */
    public void stop() {
        if (player != null) {
            player.stop();
        }
        uploadPlayTime();
        playState = PlayState.PLAY_STATE_NO_PLAY;
        resumePending = false;
        curPosition = -1;
        MusicVo_Entity last = playingItem;
        playingItem = null;
        if (playChangeLisener != null) {
            playChangeLisener.playPause();
        }
        postCurPlayOf(last, "playPause");
        sendPlayChange();
    }

    /** 1 playing, 2 paused, 3 nothing playing. */
    public int getPlayState() {
        if (player == null || playingItem == null) {
            return PlayState.PLAY_STATE_NO_PLAY;
        }
        return playState;
    }

    public boolean GetIsPlayIng() {
        return getPlayState() == PlayState.PLAY_STATE_PLAYING;
    }

    public MusicVo_Entity GetPlayIngItem() {
        return playingItem;
    }

    public String Getthisplay_songname() {
        if (playingItem == null || playingItem.getName() == null) {
            return "";
        }
        return playingItem.getName();
    }

    /** Old screens: the musicId (Localmusicmodel id) of the current song, "" when none. */
    public String getThisPlay_id() {
        if (playingItem == null || playingItem.getMusicId() == null) {
            return "";
        }
        return playingItem.getMusicId();
    }

    public double getPercentCurrentPlay() {
        if (player == null || playingItem == null) {
            return 0;
        }
        return player.getPercentCurrentPlay();
    }

    public void setSeekToLocal(double percent) {
        if (player != null) {
            player.SetSeekToLocal(percent);
        }
    }

    public int getNow_mode() {
        return now_mode;
    }

    public void setNow_mode(int mode) {
        now_mode = mode;
    }

    public void SetMusicPlayChangeLisener(OnMusicPlayChangeLisener lisener) {
        playChangeLisener = lisener;
    }

    //----------------------------------------------------通知界面----------------------------------------------------

    private void notifyPlayState(String playState) {
        if (playChangeLisener != null) {
            if ("playStart".equals(playState)) {
                playChangeLisener.playStart();
            } else {
                playChangeLisener.playPause();
            }
        }
        postCurPlay(playState);
        sendPlayChange();
    }

    private void postCurPlay(String playState) {
        postCurPlayOf(playingItem, playState);
    }

    /** EventBus subscribers here update views, so the event is posted on the main thread. */
    private void postCurPlayOf(final MusicVo_Entity item, final String playState) {
        final PlayLogVo_Entity_Result result = playLogResult;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EventBus.getDefault().post(new MainEvent_CurPlay(item, playState, result));
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new MainEvent_CurPlay(item, playState, result));
                }
            });
        }
    }

    private void sendPlayChange() {
        Intent intent = new Intent(ACTION_PLAY_CHANGE);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    //----------------------------------------------------音疗时长----------------------------------------------------

    /**
     * Sends the seconds played since the last report to /playLog/update; the reply (today's
     * minutes) is posted with the current song.
     */
    private void uploadPlayTime() {
        if (player == null || MyApplication.getInstance() == null) {
            return;
        }
        long playedSec = player.getAlreadyPlayingSection();
        final long sec = playedSec - reportedSec;
        if (sec <= 0) {
            return;
        }
        reportedSec = playedSec;
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.PLAYLOG_UPDATE);
        params.addBodyParameter("vipId", MyApplication.getInstance().getVipId() + "");
        params.addBodyParameter("vipToken", MyApplication.getInstance().getToken() + "");
        params.addBodyParameter("type", "1");
        params.addBodyParameter("sec", "" + sec);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                PlayLogVo_Entity_Result myData = null;
                try {
                    myData = gson.fromJson(result, PlayLogVo_Entity_Result.class);
                } catch (Exception ex) {
                }
                if (myData == null) {
                    return;
                }
                if (myData.getStatusCode() == 403) {
                    if (MainActivity.getMainActivity() != null) {
                        MyApplication.getInstance().beforeExitCurApp(MainActivity.getMainActivity());
                    }
                    return;
                }
                if (myData.getStatusCode() != 200) {
                    return;
                }
                playLogResult = myData;
                postCurPlay(GetIsPlayIng() ? "playStart" : "playPause");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Not sent: the seconds are counted again with the next report.
                reportedSec -= sec;
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //----------------------------------------------------滤波参数----------------------------------------------------

    /**
     * Sets the player's notch and ear balance from the member's latest hearing test (testLog/list,
     * newest first): a band of up to 1000 Hz centred on each ear's tinnitus frequency, and the
     * tinnitus loudness of each ear as the balance. An ear without tinnitus is left unfiltered.
     */
    public void setPlayerFilterParams() {
        if (MyApplication.getInstance() == null) {
            return;
        }
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.TESTLOG_LIST);
        params.addBodyParameter("vipId", MyApplication.getInstance().getVipId() + "");
        params.addBodyParameter("vipToken", MyApplication.getInstance().getToken() + "");
        params.addBodyParameter("pageSize", "1");
        params.addBodyParameter("page", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JsonObject testLog = null;
                try {
                    JsonObject root = JsonParser.parseString(result).getAsJsonObject();
                    if (root.get("statusCode").getAsInt() != 200) {
                        return;
                    }
                    JsonArray items = root.getAsJsonObject("result").getAsJsonArray("items");
                    if (items != null && items.size() > 0) {
                        testLog = items.get(0).getAsJsonObject();
                    }
                } catch (Exception ex) {
                    return;
                }
                if (testLog == null || getPlayer() == null) {
                    return;
                }
                int leftHz = intOf(testLog, "left_frequency");
                int rightHz = intOf(testLog, "right_frequency");
                int leftDb = intOf(testLog, "left_volume");
                int rightDb = intOf(testLog, "right_volume");
                int leftHalf = Math.min(500, leftHz);
                int rightHalf = Math.min(500, rightHz);
                player.setNotchFilterHz(leftHz - leftHalf, leftHz + leftHalf, rightHz - rightHalf, rightHz + rightHalf);
                if (leftDb > 0 || rightDb > 0) {
                    // One ear without a loudness keeps the other's, so neither side goes silent.
                    player.setMusicDb(leftDb > 0 ? leftDb : rightDb, rightDb > 0 ? rightDb : leftDb);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsInt();
        } catch (Exception ex) {
            return 0;
        }
    }

    //----------------------------------------------------通知栏----------------------------------------------------

    private void showMusicNotify() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "音乐播放", NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
            }
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        String text = playingItem != null && playingItem.getName() != null ? playingItem.getName() : "音乐治疗";
        builder.setSmallIcon(R.drawable.logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true);
        startForeground(NOTIFY_ID, builder.build());
        foreground = true;
    }

    /** Takes the playing notification away (the service stays). */
    public void cancleMusicNotify() {
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFY_ID);
        }
    }

    /**
     * App exit: reports the last played seconds, stops and releases the player, drops the
     * notification and the listener.
     */
    public void myOnDestroy() {
        uploadPlayTime();
        if (player != null) {
            player.release();
            player.setAudioPlayerCallback(null);
            player.setPlayProgressListener(null);
            player = null;
        }
        playingItem = null;
        curPosition = -1;
        playState = PlayState.PLAY_STATE_NO_PLAY;
        resumePending = false;
        playChangeLisener = null;
        cancleMusicNotify();
    }
}
