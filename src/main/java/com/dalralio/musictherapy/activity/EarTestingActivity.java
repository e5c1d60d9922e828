/*
 * Runs a pure-tone hearing test for one ear and returns the result to the caller. A background
 * thread in the inner Audio class synthesizes a tone, and the activity changes its frequency and
 * level as the user presses "hear" or "can't hear". Pressing "hear" lowers the level and pressing
 * "can't hear" raises it until each of the seven frequencies gets one recorded level. The last
 * frequency triggers finishTest, which hands the list back through setResult. While resumed, the
 * activity pins the music stream at 95% of its maximum volume and restores the user's volume in
 * onPause, stopping and restarting the tone thread across those callbacks.
 */
package com.dalralio.musictherapy.activity;

import Bean.HZandDBInfoListContainer_Entity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.HZandDBInfo;
import com.dalralio.musictherapy.utils.DialogUtil;
import com.dalralio.musictherapy.utils.LocalDisplay;
import com.dalralio.musictherapy.widget.NumberSeekBar;
import com.dalralio.musictherapy.widget.TopBarView;
import com.vondear.rxtool.view.RxToast;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 听力测试
 */
public class EarTestingActivity extends BaseActivity {
    /**
     * Tone generator. It is null after finishTest or onDestroy, which is why the touch listeners
     * check it before changing its fields.
     */
    private Audio audio;

    // 频率
    private double[] hzNum = {125, 250, 500, 1000, 2000, 4000, 8000};
    // 分贝
    private double[] dbNum = {5, 10, 15, 20, 25, 30, 35, 40, 45, 50,
            55, 60, 65, 70, 75, 80, 85, 90};

    /**
     * Read from the "currentEar" intent extra, defaulting to 0. It also selects the output channel
     * in processAudio and whether PCM samples are saved.
     */
    private int currentEar; // 当前的耳朵  0:左耳  1:右耳
    private TopBarView top_bar;
    private NumberSeekBar view_seekbar;
    private TextView tv_ear_title;
    private LinearLayout layout_btn;
    private ImageView btn_hear;
    private ImageView btn_no_hear;
    private ImageView btn_start;

    /**
     * Index into hzNum. It only ever increases, one step per settled frequency, and drives
     * getNowPro.
     */
    private int currentHZIndex = 0;
    /**
     * Index into dbNum. Index 9 is 50 dB, the starting level for every frequency, and it is reset
     * to 9 each time currentHZIndex advances.
     */
    private int currentDBIndex = 9;

    // 记录测试数据
    private ArrayList<HZandDBInfo> record = new ArrayList<>();

    /**
     * Captured in onResume before the volume is forced, and written back in onPause.
     */
    private int oldVolume = 0;// 记录打开测试页初始的手机音量

    /**
     * Fraction of the stream's maximum volume. With a maximum of 15, the forced volume is (int)(15
     * * 0.95) = 14.
     */
    private double baseVolume = 0.95;// 打开测试页默认设置的音量比例(95%)
    private Dialog myDialog;

    // 保存过滤后的声音文件
    private boolean isSaveFilterMusic = false;
    /**
     * Opened in onCreate only when saving is enabled and the ear is the left one. It is written
     * and closed by the audio thread.
     */
    private DataOutputStream dos;

    /**
     * Set only when onPause actually stopped a playing tone, so onResume does not start a test the
     * user has not begun.
     */
    private boolean isBackStartMusic = false;//onPause是否暂停过播放音乐

    /**
     * Once "can't hear" has been pressed at a frequency, the next "hear" settles that frequency at
     * the current level instead of stepping further down.
     */
    private boolean isBack = false;// 当前频率是否曾经处于退方向(按过"听不到")

    // 点击"听得到"
    private View.OnTouchListener hearOnTouchListener = new View.OnTouchListener() {

        // Acts on ACTION_DOWN and returns true so the matching ACTION_UP also arrives here to
        // restore the button image. From 50 dB, each press steps down 5 dB. At 5 dB (index 0) a
        // press records 5 and moves to the next frequency.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                btn_hear.setImageResource(R.drawable.test_blue_pre);

                if (audio == null) {
                    return true;
                }

                // isOver is evaluated on the indices as they are before this press changes them.
                if (!isOver(true)) {//没测完
                    if (isBack) {//曾经或者现在处于退方向，则记录本次测试数据并恢复"曾经退方向"标识为false(代表现在处于进方向)
                        record.add(new HZandDBInfo(hzNum[currentHZIndex], dbNum[currentDBIndex]));
                        currentDBIndex = 9;
                        currentHZIndex++;
                        isBack = false;
                        view_seekbar.setProgress(getNowPro());
                    } else {
                        if (currentDBIndex == 0) {//已经到最小，则记录下数据，即选用最小值，然后重新制定为初值，继续测下一个
                            record.add(new HZandDBInfo(hzNum[currentHZIndex], dbNum[currentDBIndex]));//(currentDBIndex = 0)
                            currentDBIndex = 9;
                            currentHZIndex++;
                            isBack = false;
                            view_seekbar.setProgress(getNowPro());
                        } else {//否则下降一个dB
                            currentDBIndex--;
                        }
                    }
                    // The level is relative to the top of the scale (90 dB). At 50 dB it is
                    // 10^(-40/20) = 0.01, and at 90 dB it is 1. The audio thread glides to the new
                    // level and frequency rather than jumping.
                    audio.level = getlevelByDB(dbNum[dbNum.length - 1], dbNum[currentDBIndex]);
                    audio.frequency = hzNum[currentHZIndex];
                } else {//测完了
                    // At the last frequency, the current level becomes its recorded result and the
                    // test ends.
                    record.add(new HZandDBInfo(hzNum[currentHZIndex], dbNum[currentDBIndex]));
                    view_seekbar.setProgress(100);
                    finishTest();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                btn_hear.setImageResource(R.drawable.test_blue);
            }
            return true;
        }
    };

    // 点击"听不到"
    private View.OnTouchListener noHearOnTouchListener = new View.OnTouchListener() {

        // Mirrors the "hear" listener but steps the level up. From 50 dB, eight presses reach 90
        // dB (index 17). A further press records 90 and moves on.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                btn_no_hear.setImageResource(R.drawable.test_yellow_pre);

                if (audio == null) {
                    return true;
                }
                // Set before the step so that a later "hear" at this frequency settles it. It is
                // cleared again when the frequency advances.
                isBack = true;
                if (!isOver(false)) {//没测完
                    if (currentDBIndex < dbNum.length - 1) {//没到最大，则增长dB
                        currentDBIndex++;
                    } else if (currentDBIndex == dbNum.length - 1) {//已经到最大，则记录下数据，重制频率，进行下一频率测试
                        record.add(new HZandDBInfo(hzNum[currentHZIndex], dbNum[currentDBIndex]));//(currentDBIndex = 17)
                        currentDBIndex = 9;
                        currentHZIndex++;
                        isBack = false;
                        view_seekbar.setProgress(getNowPro());
                    }
                    audio.level = getlevelByDB(dbNum[dbNum.length - 1], dbNum[currentDBIndex]);
                    audio.frequency = hzNum[currentHZIndex];
                } else {//测完
                    record.add(new HZandDBInfo(hzNum[currentHZIndex], dbNum[currentDBIndex]));
                    view_seekbar.setProgress(100);
                    finishTest();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                btn_no_hear.setImageResource(R.drawable.test_yellow);
            }
            return true;
        }
    };

    // 界面点击监听
    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The top-bar back icon and the start button share this listener, distinguished by
            // view id.
            if (view.getId() == top_bar.getIv_left().getId()) {
                showQuitDailog();
            } else if (view.getId() == btn_start.getId()) {// 开始
                // audio is non-null here because it is only cleared when the activity is
                // finishing.
                audio.start();
                btn_start.setVisibility(View.GONE);
                // The answer buttons become visible only after the tone starts, so their listeners
                // never run before the thread exists.
                layout_btn.setVisibility(View.VISIBLE);
                view_seekbar.setProgress(0);
                getNowPro();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ear_testing);
        findview();

        // 根据页面传的耳朵值、设置耳朵显示
        currentEar = getIntent().getIntExtra("currentEar", 0);
        if (currentEar == 0) {
            tv_ear_title.setText(R.string.left_ear_test);
        } else {
            tv_ear_title.setText(R.string.right_ear_test);
        }

        // 测试频率默认125 分贝默认50
        audio = new Audio();
        audio.mute = false;
        audio.waveform = Audio.SINE;
        audio.level = getlevelByDB(dbNum[dbNum.length - 1], dbNum[currentDBIndex]);
        audio.frequency = hzNum[currentHZIndex];

        // When enabled, raw samples of the left-ear test go to save/pureTone.pcm on external
        // storage. Any previous file is deleted first.
        if (isSaveFilterMusic) {
            if (currentEar == 0) {//如果是左耳才保存，避免右耳覆盖左耳
                try {
                    // 保存过滤后的声音
                    File saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/save/");
                    saveDir.mkdirs();
                    File file = new File(saveDir, "pureTone.pcm");
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 记录当前系统音量、设置默认的音量
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The user's volume must be read before setDefaultVolume overwrites it, or onPause would
        // restore the forced value.
        oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setDefaultVolume();

        // Restarts the tone only if onPause stopped it.
        if (isBackStartMusic) {
            isBackStartMusic = false;
            if (audio != null && !audio.isPlaying()) {
                audio.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 恢复系统音量
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);

        // stop blocks until the audio thread has exited, so the track is released before the
        // activity goes to the background.
        if (audio != null && audio.isPlaying()) {
            isBackStartMusic = true;
            audio.stop();
        }
    }

    /**
     * 设置默认的音量比例
     */
    private void setDefaultVolume() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (max * baseVolume), 0);
    }

    private void findview() {
        top_bar = (TopBarView) findViewById(R.id.top_bar);
        top_bar.setTitle(getString(R.string.hearing_test));
        top_bar.getIv_left().setOnClickListener(viewOnClickListener);
        top_bar.getIv_left().setVisibility(View.VISIBLE);

        view_seekbar = (NumberSeekBar) findViewById(R.id.view_seekbar);
        view_seekbar.setTextSize(LocalDisplay.dip2px(this, 16));
        view_seekbar.setTextColor(getResources().getColor(R.color.app_maincolor));
        view_seekbar.setMyPadding(10, 10, 10, 10);
        view_seekbar.setImagePadding(0, 1);
        view_seekbar.setTextPadding(0, 0);
        // The seek bar is only a progress display from 0 to 100. It is disabled so the user cannot
        // drag it.
        view_seekbar.setEnabled(false);
        view_seekbar.setMax(100);
        view_seekbar.setProgress(0);

        tv_ear_title = (TextView) findViewById(R.id.tv_ear_title);
        layout_btn = (LinearLayout) findViewById(R.id.layout_btn);
        btn_hear = (ImageView) findViewById(R.id.btn_hear);
        btn_no_hear = (ImageView) findViewById(R.id.btn_no_hear);
        btn_start = (ImageView) findViewById(R.id.btn_start);

        // Touch listeners are used instead of click listeners so the pressed image shows on finger
        // down and reverts on finger up.
        btn_hear.setOnTouchListener(hearOnTouchListener);
        btn_no_hear.setOnTouchListener(noHearOnTouchListener);
        btn_start.setOnClickListener(viewOnClickListener);
    }

    /**
     * 判断是否测完测完
     * 如果某个频率，曾经或者现在处于退方向，而用户下降dB为“0”，那么这个测试就结束了。
     *
     * @param isHear 按下"听得到"or"听不到"
     * @return true or false
     */
    private boolean isOver(boolean isHear) {
        // Only the last frequency (8000 Hz) can end the test. It ends on "hear" after a "can't
        // hear", on reaching 90 dB, or on "hear" at 5 dB.
        if (currentHZIndex == hzNum.length - 1) {
            if (isHear && isBack) {//上次处于后退轨迹，本次不确定是"听得到"(isHear=true)
                return true;
            } else if (currentDBIndex == dbNum.length - 1) {//上次处于前进轨迹，本次"听不到"(isHear=false)，且已经到尽头
                return true;
            } else if (isHear && currentDBIndex == 0) {//上次处于前进轨迹，本次"听得到"(isHear=true)，且已经到尽头
                return true;
            } else {//未测完
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * 完成测试
     */
    private void finishTest() {
        if (audio != null) {
            audio.stop();
            audio = null;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("earTestRecordList",
                new HZandDBInfoListContainer_Entity().setRecord(record));
        intent.putExtras(bundle);
        // The caller receives result code 100 with the records wrapped in a serializable container
        // under "earTestRecordList".
        EarTestingActivity.this.setResult(100, intent);
        EarTestingActivity.this.finish();
    }

    /**
     * 根据分贝的值获取level
     *
     * @param Pref 参考值
     * @param db   分贝
     * @return 相对参考值的幅度比例，分贝超出0~90时为0
     */
    private double getlevelByDB(double Pref, double db) {
        // Converts decibels to an amplitude ratio, 10^((db - Pref) / 20). With Pref 90 and db 70,
        // the ratio is 0.1. Values outside 0 to 90 give 0, which is silence.
        if (db < 0 || db > 90) {
            return 0;
        }
        return Math.pow(10.0, db / 20) / Math.pow(10.0, Pref / 20);
    }

    /**
     * 获取当前进度百分比
     *
     * @return 0~100的进度
     */
    private int getNowPro() {
        // Each finished frequency adds 100/7 percent. After three frequencies, 42.857 truncates to
        // 42. The clamps keep the result within 0 to 100.
        double percent = 100.0 / hzNum.length * currentHZIndex;
        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }
        return (int) percent;
    }

    /**
     * 显示退出测试的对话框
     */
    private void showQuitDailog() {
        // Dismisses any earlier dialog so that repeated back presses leave only one on screen.
        if (myDialog != null) {
            myDialog.dismiss();
        }

        View custom_layout = LayoutInflater.from(EarTestingActivity.this).inflate(R.layout.dialog_tv, null);
        TextView tv_tishi = (TextView) custom_layout.findViewById(R.id.tv_tishi);
        tv_tishi.setText(getString(R.string.quit_test));
        myDialog = DialogUtil.createOkCancleDialog2(custom_layout, EarTestingActivity.this, getString(R.string.l_tip), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
                // Confirming leaves through finishActivity, while cancelling only closes the
                // dialog and the test carries on.
                finishActivity();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops and joins the tone thread so it does not keep writing to the track after the
        // activity is gone.
        if (audio != null) {
            audio.stop();
            audio = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the quit dialog instead of leaving. The volume keys are swallowed and the
        // forced volume is reapplied, so the test level is not changed by the hardware keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDailog();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            RxToast.warning(getApplicationContext(), getString(R.string.do_not_change_volume), Toast.LENGTH_SHORT, true).show();
            setDefaultVolume();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            RxToast.warning(getApplicationContext(), getString(R.string.do_not_change_volume), Toast.LENGTH_SHORT, true).show();
            setDefaultVolume();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Plays a continuous tone on a worker thread. The activity writes frequency, level, mute and
     * waveform at any time, and the generation loop reads them on every sample.
     */
    protected class Audio implements Runnable {

        protected final static int SINE = 0;
        protected final static int SQUARE = 1;
        protected final static int SAWTOOTH = 2;

        /**
         * Tracks only whether start or stop was called last, not whether the track actually
         * initialized.
         */
        private boolean isStarting = false;
        protected boolean mute;
        protected int waveform;
        protected double frequency = 440;
        /**
         * Multiplier on an amplitude of 16384, so a level of 1 gives half of the 16-bit range.
         */
        protected double level = 16384;
        protected Thread thread;
        private AudioTrack audioTrack;

        /**
         * Each call creates a fresh thread. The loop keeps running as long as the thread field is
         * non-null.
         */
        protected void start() {
            thread = new Thread(this, "Audio");
            thread.start();

            isStarting = true;
        }

        /**
         * Clearing the field ends the generation loop. The busy wait with yield then returns only
         * after run has stopped and released the track.
         */
        protected void stop() {
            Thread t = thread;
            thread = null;

            isStarting = false;

            while (t != null && t.isAlive()) {
                Thread.yield();
            }
        }

        protected boolean isPlaying() {
            return isStarting;
        }

        @Override
        public void run() {
            processAudio();
        }

        protected void processAudio() {
            // Uses the device's native output rate so the track does not resample.
            final int rate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
            final int size = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            int bufferSize = 0;
            // Picks the smallest listed size strictly above the minimum buffer. A minimum of 3840
            // gives 4096. If none is larger, bufferSize stays 0.
            for (int b : new int[]{1024, 2048, 4096, 8192, 16384, 32768}) {
                if (b <= size)
                    continue;
                bufferSize = b;
                break;
            }

            double phase = 0;
            // current is the frequency actually being played, smoothed toward the target.
            // increment is the phase step per sample per hertz.
            double current = frequency;
            final double increment = 2d * Math.PI / rate;

            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            // 出错退出
            if (audioTrack == null) {
                return;
            } else if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                audioTrack.release();
                return;
            }

            // 设置左耳 or 右耳模式
            if (currentEar == 0) {
                audioTrack.setStereoVolume(1, 0);
            } else {
                audioTrack.setStereoVolume(0, 1);
            }
            audioTrack.play();

            final short[] buffer = new short[bufferSize];
            double value = 0;
            while (thread != null) {
                for (int i = 0; i < buffer.length; i += 1) {
                    // Each sample closes 1/4096 of the gap to the target frequency and amplitude,
                    // avoiding clicks on changes. At 48000 samples per second, that time constant
                    // is about 85 ms.
                    current += (frequency - current) / 4096d;
                    // At 50 dB the target amplitude is 0.01 × 16384, about 164. At 90 dB it is
                    // 16384.
                    value += ((mute ? 0d : 1d) * level * 16384d - value) / 4096d;
                    // Keeps phase in roughly -π to π: once it passes π, the next step subtracts
                    // 2π. The square and sawtooth shapes rely on that signed range.
                    phase += phase < Math.PI ? increment * current : increment * current - 2d * Math.PI;

                    switch (waveform) {
                        case SINE:
                            buffer[i] = (short) Math.round(Math.sin(phase) * value);
                            break;
                        case SQUARE:
                            buffer[i] = (short) (phase > 0 ? value : -value);
                            break;
                        case SAWTOOTH:
                            buffer[i] = (short) Math.round(phase / Math.PI * value);
                            break;
                    }
                }
                // DataOutputStream writes each short big-endian.
                if (isSaveFilterMusic && dos != null && currentEar == 0) {
                    try {
                        for (int i = 0; i < buffer.length; i++) {
                            dos.writeShort(buffer[i]);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // In stream mode, write blocks until the track accepts the buffer, which paces
                // this loop to the playback rate.
                audioTrack.write(buffer, 0, buffer.length);
            }
            audioTrack.stop();
            audioTrack.release();

            // The save stream is closed when this thread ends.
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
