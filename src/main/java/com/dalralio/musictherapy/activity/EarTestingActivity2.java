/*
 * Runs a single-ear pure-tone hearing test: a background thread streams a tone into one stereo
 * channel while two touch listeners move through a fixed table of frequencies and loudness steps.
 * Each "heard" or "not heard" press drives a small step state machine that lowers or raises the
 * level until a threshold is settled. The listeners then store that frequency's result in record
 * and move to the next frequency. The Audio thread reads the frequency, level and ear fields that
 * the UI thread changes. After the last frequency, finishTest returns the records to the caller.
 * Media volume is forced to a fixed share of maximum while the screen is shown and restored on
 * pause.
 */
package com.dalralio.musictherapy.activity;

import Bean.HZandDBInfoListContainer_Entity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.dialog.CustomDialog;
import com.dalralio.musictherapy.model.HZandDBInfo;
import com.dalralio.musictherapy.utils.LocalDisplay;
import com.dalralio.musictherapy.widget.NumberSeekBar;
import com.dalralio.musictherapy.widget.TopBarView;
import com.vondear.rxtool.view.RxToast;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class EarTestingActivity2 extends BaseActivity {

    private TopBarView top_bar;//标题栏

    private NumberSeekBar view_seekbar;//用于显示当前测试进度
    private TextView tv_ear_title;//显示 左、右耳
    private TextView eartesting_db;
    private TextView eartesting_hz;
    private LinearLayout layout_btn;
    private ImageView btn_hear;
    private ImageView btn_no_hear;
    private ImageView btn_start;

    private static final String SHOWCASE_ID1 = "custom1";
    private static final String SHOWCASE_ID2 = "custom2";
    private static final String SHOWCASE_ID3 = "custom3";


    /**
     * Frequencies are tested in this order, so 250 Hz at index 5 is the last one; isOver can only
     * end the test there, and getNowPro counts progress by this index.
     */
    private double[] hzNum = {1000.0, 2000.0, 4000.0, 8000.0, 500.0, 250.0};
    /**
     * Eighteen levels from 5 to 90 dB in 5 dB steps; index 9 (50 dB) is where every frequency
     * starts, and the last entry (90) is the reference that getlevelByDB maps to full amplitude.
     */
    private double[] dbNum = {5.0, 10.0, 15.0, 20.0, 25.0, 30.0, 35.0, 40.0, 45.0, 50.0, 55.0, 60.0, 65.0, 70.0, 75.0, 80.0, 85.0, 90.0};

    private int currentHZIndex = 0;

    private int currentDBIndex = 9;

    private Audio audio;
    /**
     * One entry per finished frequency, appended in test order by both touch listeners and passed
     * back to the caller by finishTest.
     */
    private ArrayList<HZandDBInfo> record = new ArrayList<>();
    /**
     * Media volume captured in onResume before it is overridden, so onPause can put the user's own
     * setting back.
     */
    private int oldVolume = 0;

    private boolean isSaveFilterMusic = false;//是否保存纯音

    private int currentEar;//当前耳朵  0-左耳   1-右耳

    /**
     * 重要参数
     */
    private double baseVolume = 1.0;//基准音量  范围为 0-1

    private int step = 0;//  变化步骤 ：0-默认状态 ， 1-听不到意味着要升高分贝 ， 2-听到后  意味着要降低分贝 ， 3-2之后再次听不到时  表示这个频率的最终db已经找到 该换频率
    /**
     * Counts presses of the hear button and is only used to advance the progress bar before the
     * first frequency completes.
     */
    private int hearPressCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ear_testing);
        findview();
        // Defaults to 0 (left ear) when no extra is given; the audio thread reads this for every
        // sample frame to pick the output channel.
        currentEar = getIntent().getIntExtra("currentEar", 0);
        if (currentEar == 0) {
            tv_ear_title.setText(R.string.left_ear_test);
        } else {
            tv_ear_title.setText(R.string.right_ear_test);
        }
        audio = new Audio();
        audio.mute = false;
        audio.waveform = Audio.SINE;
        // The level is relative to the loudest entry: at the starting 50 dB it is 10^((50-90)/20)
        // = 0.01 of full scale.
        audio.level = getlevelByDB(dbNum[dbNum.length - 1], dbNum[currentDBIndex]);
        audio.frequency = hzNum[currentHZIndex];
        setDbHzViewNumber(hzNum[currentHZIndex] + "", dbNum[currentDBIndex] + "");

        // The raw PCM dump is only prepared for the left ear and only when isSaveFilterMusic is
        // set; the audio thread writes to dos and closes it when playback ends.
        if (isSaveFilterMusic) {
            if (currentEar == 0) {
                try {
                    File directory = null;
                    directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "save/");
                    directory.mkdirs();
                    File f = new File(directory, "pureTone.pcm");
                    if (f.exists()) {
                        f.delete();
                    }
                    f.createNewFile();
                    dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Set by onPause when it interrupts a playing tone, so onResume restarts the tone only if it
     * was running before.
     */
    private boolean isBackStartMusic = false;


    @Override
    protected void onResume() {
        super.onResume();
        // The current volume is read before setDefaultVolume changes it; reversing these two calls
        // would save the forced value instead of the user's.
        oldVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前媒体音量
        setDefaultVolume();//设置音量为  基准音量baseVolume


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
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
        // Stopping the tone here ends the audio thread, and that thread releases its AudioTrack
        // before stop() returns.
        if (audio != null && audio.isPlaying()) {
            isBackStartMusic = true;
            audio.stop();
        }
    }


    /**
     * 重置媒体音量
     */
    private void setDefaultVolume() {

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //设置音量为  基准音量baseVolume
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * baseVolume), 0);

    }

    /**
     * 初始化UI
     */
    private void findview() {
        top_bar = findViewById(R.id.top_bar);
        top_bar.setTitle(getString(R.string.hearing_test));
        top_bar.getIv_left().setOnClickListener(viewOnClickListener);
        top_bar.getIv_left().setVisibility(View.VISIBLE);

        view_seekbar = (NumberSeekBar) findViewById(R.id.view_seekbar);
        view_seekbar.setTextSize(LocalDisplay.dip2px(this, 16));
        view_seekbar.setTextColor(Color.rgb(0xff, 0x00, 0x00));//设置字体的颜色为红色   
        view_seekbar.setMyPadding(10, 10, 10, 10);
        view_seekbar.setImagePadding(0, 1);
        view_seekbar.setTextPadding(0, 0);
        view_seekbar.setEnabled(false);
        view_seekbar.setMax(100);
        view_seekbar.setProgress(0);
        tv_ear_title = findViewById(R.id.tv_ear_title);
        layout_btn = findViewById(R.id.layout_btn);
        //点击 听到   按钮
        btn_hear = (ImageView) findViewById(R.id.btn_hear);
        //点击 听不到 按钮
        btn_no_hear = (ImageView) findViewById(R.id.btn_no_hear);

        btn_start = (ImageView) findViewById(R.id.btn_start);


        eartesting_hz = findViewById(R.id.eartesting_hz);
        eartesting_db = findViewById(R.id.eartesting_db);

        btn_hear.setOnTouchListener(hearOnTouchListener);
        btn_no_hear.setOnTouchListener(noHearOnTouchListener);
        btn_start.setOnClickListener(viewOnClickListener);
    }

    /**
     * 设置当前的 hz和db值
     */
    private void setDbHzViewNumber(final String hz, final String db) {
        // The text update is posted through runOnUiThread, so this method can also be called from
        // outside the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eartesting_hz.setText("当前的频率:" + hz);
                eartesting_db.setText("当前的响度:" + db);
            }
        });

    }

    //听见了 按钮
    private View.OnTouchListener hearOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {//触屏后按下时
                // While the bar is below 10, each press sets it to the running press count, so
                // early presses move it a little before getNowPro takes over at the first
                // frequency change.
                if (view_seekbar.getProgress() < 10) {
                    view_seekbar.setProgress(hearPressCount++);
                }

                btn_hear.setImageResource(R.drawable.test_blue_pre);

                // audio is null once finishTest has run, so presses after the test ends only
                // change the button image.
                if (audio == null) return true;
                writeInFile("用户点击了-听到 step=" + step);
                //到达最后一个频率，并且已经定位完成或db到达边界时，本次测试结束
                if (!isOver(true)) {
                    // Worked path at 1000 Hz: start 50 dB step 0; heard → 45; not heard → step 1,
                    // 50; heard → step 2, 45; not heard → step 3, 50; heard with step 3 → record
                    // 1000 Hz/50 dB and move to 2000 Hz at 50 dB. Reaching index 0 (5 dB) and
                    // hearing it also records and moves on.
                    if (step == 3 || currentDBIndex == 0) {

                        //保存这里的信息
                        record.add(new HZandDBInfo(hzNum[currentHZIndex], dbNum[currentDBIndex]));
                        writeInFile("记录刚才的音量");
                        //换下一个频率，从初始db重新测试
                        currentDBIndex = 9;
                        currentHZIndex++;
                        step = 0;  //0-默认状态 ， 1-听不到意味着要升高分贝 ， 2-听到后  意味着要降低分贝 ， 3-2之后再次听不到时  表示这个频率的最终db已经找到
                        view_seekbar.setProgress(getNowPro());

                    } else {
                        //降低一级音量并且 进行下一回合
                        if (step == 1)
                            step = 2;
                        currentDBIndex--;

                    }
                    // Both branches end here, so the audio thread picks up the new level and
                    // frequency and glides to them instead of jumping.
                    audio.level = getlevelByDB(dbNum[dbNum.length - 1], dbNum[currentDBIndex]);//转化db--》level
                    audio.frequency = hzNum[currentHZIndex];
                    setDbHzViewNumber(hzNum[currentHZIndex] + "", dbNum[currentDBIndex] + "");
                    writeInFile("新的声音是：hz:" + hzNum[currentHZIndex] + "  " + "db:" + dbNum[currentDBIndex]);
                } else {//结束了
                    //保存这里的信息
                    record.add(new HZandDBInfo(hzNum[currentHZIndex], dbNum[currentDBIndex]));
                    writeInFile("结束了，记录刚才的音量");
                    view_seekbar.setProgress(100);
                    //保存信息，然后退出
                    finishTest();
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                btn_hear.setImageResource(R.drawable.test_blue);
            }

            return true;
        }
    };

    /**
     * 听不见 按钮
     */
    private View.OnTouchListener noHearOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {//触屏后按下时

                btn_no_hear.setImageResource(R.drawable.test_yellow_pre);
                if (audio == null) return true;
                writeInFile("用户点击了-听不到 step=" + step);

                //升高一级音量并且 进行下一回合
                if (step == 2) {
                    step = 3;
                } else if (step == 0) {//刚开始的阶段  听不到  升高音量  不改变频率
                    step = 1;
                }

                if (!isOver(false)) {

                    // Not hearing the 90 dB maximum is recorded as 90 dB for this frequency, and
                    // the test moves to the next frequency at 50 dB rather than stopping.
                    if (currentDBIndex < dbNum.length - 1) {
                        currentDBIndex++;
                    } else if (currentDBIndex == dbNum.length - 1) {
                        //保存这里的信息
                        record.add(new HZandDBInfo(hzNum[currentHZIndex], dbNum[currentDBIndex]));
                        writeInFile("记录刚才的音量");
                        currentDBIndex = 9;//换一个频率，从初始db重新测试
                        currentHZIndex++;
                        step = 0;  //0-默认状态 ， 1-听不到意味着要升高分贝 ， 2-听到后  意味着要降低分贝 ， 3-2之后再次听不到时  表示这个频率的最终db已经找到
                        view_seekbar.setProgress(getNowPro());
                    }

                    audio.level = getlevelByDB(dbNum[dbNum.length - 1], dbNum[currentDBIndex]);//转化db--》level
                    audio.frequency = hzNum[currentHZIndex];
                    setDbHzViewNumber(hzNum[currentHZIndex] + "", dbNum[currentDBIndex] + "");
                    writeInFile("新的声音是： hz:" + hzNum[currentHZIndex] + "  " + "db:" + dbNum[currentDBIndex]);
                } else {//结束了
                    //保存这里的信息
                    record.add(new HZandDBInfo(hzNum[currentHZIndex], dbNum[currentDBIndex]));
                    writeInFile("结束了，记录刚才的音量");
                    view_seekbar.setProgress(100);
                    //保存信息，然后退出
                    finishTest();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                btn_no_hear.setImageResource(R.drawable.test_yellow);
            }
            return true;
        }
    };

    /**
     * 点击事件分发
     */
    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back arrow and the start button share this listener and are told apart by view
            // id.
            if (v.getId() == top_bar.getIv_left().getId()) {
                showQuitDailog();
            } else if (v.getId() == btn_start.getId()) {
                // A new audio thread is created on each start; the hear and not-heard buttons are
                // hidden until now, so no press can arrive before the tone plays.
                audio.start();
                btn_start.setVisibility(View.GONE);
                layout_btn.setVisibility(View.VISIBLE);
                view_seekbar.setProgress(0);
                getNowPro();
            }
        }

    };

    /**
     * 判断本次检测是否 满足条件 已经结束( 满足条件后，结束本次测试 ）
     *
     * @return
     */
    private boolean isOver(boolean isHearButton) {
        // The test can only end on the last frequency and under the same conditions that would
        // otherwise move on to a new frequency: a hear press in step 3 or at 5 dB, or a not-heard
        // press at 90 dB.
        if (currentHZIndex == hzNum.length - 1) {//到达最后一个频率点
            if (isHearButton && step == 3) {//点击的是 听到  并且已经处于 step3
                return true;
            }
            if (isHearButton ? currentDBIndex == 0 : currentDBIndex == dbNum.length - 1) {//听到最小音量或听不到最大音量
                return true;
            }
        }
        return false;
    }

    /**
     * 退出
     */
    private void finishTest() {
        if (audio != null) {
            audio.stop();
            audio = null;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        HZandDBInfoListContainer_Entity container_entity = new HZandDBInfoListContainer_Entity();
        // The records are sent back as one Serializable container under "earTestRecordList", with
        // result code 100, which the calling screen has to match.
        bundle.putSerializable("earTestRecordList", container_entity.setRecord(record));
        intent.putExtras(bundle);
        setResult(100, intent);
        finish();
    }

    /**
     * 用于将指定的dB值换算为对应振幅的level
     * 所以要将分贝转换成   幅度
     * dB 的大小是基于参考大小的对数比例
     */
    private double getlevelByDB(double MaxdB, double dB) {

        // Values outside 0–90 dB give silence instead of a gain above the 90 dB reference.
        if (dB < 0 || dB > 90) {
            return 0.0;
        }
        // The gain is 10^((dB-MaxdB)/20), so each 20 dB step changes the amplitude tenfold: 70 dB
        // against 90 gives 0.1, and 90 against 90 gives 1.0.
        return Math.pow(10, dB / 20) / Math.pow(10, MaxdB / 20);//通过db转换比例，以最大分贝为参考


    }

    private DataOutputStream dos;

    /**
     * 音频输出线程
     */
    protected class Audio implements Runnable {

        /**
         * Selects the shape used in processAudio; onCreate always chooses SINE.
         */
        protected static final int SINE = 0;
        protected static final int SQUARE = 1;
        protected static final int SAWTOOTH = 2;
        protected int waveform;

        protected Thread thread;
        protected double frequency;
        protected double level;
        protected boolean mute;
        /**
         * True from start() until stop(), whether or not the thread has actually opened its
         * AudioTrack.
         */
        private boolean isStarting = false;//是否在播放

        protected Audio() {
            frequency = 440.0;
            level = 32768.0 / 2;
        }

        /**
         * Each start creates a new thread; the loop in processAudio keeps running only while
         * thread still refers to a live reference.
         */
        protected void start() {
            thread = new Thread(this, "Audio");
            thread.start();
            isStarting = true;
        }


        /**
         * Clearing thread makes the playback loop exit after its current buffer; the busy-yield
         * waits until the old thread has stopped and released the AudioTrack, so callers can rely
         * on silence when this returns.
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

        private AudioTrack at;

        protected void processAudio() {
            // The track runs at the device's native rate for the music stream, which also fixes
            // the phase step dt below.
            int sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
            int minBufferSize = AudioTrack.getMinBufferSize(
                    sampleRate,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);
            int bufferEntries[] = {
                    1024, 2048, 4096, 8192, 16384, 32768
            };
            //取第一个大于最小缓冲区的大小，没有则为0
            int bufferSize = 0;
            // The first table size that is strictly larger than the minimum is used; if the
            // minimum is 32768 or more, the size stays 0 and the track cannot be built.
            for (int bufferEntry : bufferEntries) {
                if (bufferEntry > minBufferSize) {
                    bufferSize = bufferEntry;
                    break;
                }
            }
            double t = 0.0;
            // dt is the phase per frame for 1 Hz, so at 48000 Hz a 1000 Hz tone advances
            // 1000·2π/48000 ≈ 0.131 rad per frame.
            double dt = 2 * Math.PI / sampleRate;
            try {

                at = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        sampleRate,
                        AudioFormat.CHANNEL_OUT_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize,
                        AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // A failed construction is only logged, so playback silently does nothing when there
            // is no usable track.
            if (at == null) return;
            // A track that failed to initialize is released rather than played.
            if (at.getState() != AudioTrack.STATE_INITIALIZED) {
                at.release();
                return;
            }
            at.play();
            // The size is counted in shorts, so the buffer holds twice bufferSize bytes.
            short wave[] = new short[bufferSize];
            double f = frequency;
            double amp = 0.0;
            while (thread != null) {
                // i moves in steps of two because the buffer holds interleaved stereo frames
                // (left, right); each pass fills one frame.
                for (int i = 0; i < wave.length; i += 2) {
                    // Frequency and amplitude move 1/4096 of the remaining distance per frame,
                    // which smooths clicks when the listeners change frequency or level
                    // mid-buffer.
                    f += (frequency - f) / 4096;
                    // The target amplitude is level·16384, half of the 16-bit range, so the 90 dB
                    // level 1.0 peaks at 16384 and 50 dB (0.01) at about 164.
                    amp += (((mute ? 0.0 : level) * 16384) - amp) / 4096;
                    // Phase wraps by 2π once it passes π, keeping t roughly in −π..π; the square
                    // and sawtooth shapes rely on this signed range.
                    t += (t < Math.PI) ? f * dt : f * dt - 2 * Math.PI;
                    switch (waveform) {
                        case SINE:
                            wave[i] = (short) Math.round(Math.sin(t) * amp);
                            break;
                        case SQUARE:
                            wave[i] = (short) (t > 0 ? amp : -amp);
                            break;
                        case SAWTOOTH:
                            wave[i] = (short) Math.round(t / Math.PI * amp);
                            break;
                    }

                    // The sample is first stored at index i, so the right-ear branch must copy it
                    // into i+1 before clearing i; the other channel is always written as zero.
                    if (currentEar == 0) {
                        wave[i + 0] = wave[i];//左耳
                        wave[i + 1] = 0;//右耳为静音
                    } else {
                        wave[i + 1] = wave[i];//右耳
                        wave[i + 0] = 0;//左耳静音
                    }

                }

                if (isSaveFilterMusic) {
                    if (dos != null && currentEar == 0) {
                        try {
                            for (int j = 0; j < wave.length; j++) {
                                dos.writeShort(wave[j]);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // In streaming mode this write blocks until the track has room, which paces the
                // loop to the playback rate.
                at.write(wave, 0, wave.length);
            }

            // The track is stopped and released on the audio thread itself once stop() clears
            // thread, so no other code touches it afterwards.
            at.stop();
            at.release();
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 计算当前完成的百分比
     * 一个频率100/6
     *
     * @return
     */
    private int getNowPro() {
        if (currentHZIndex == 0) {//0-0
            return 0;
        } else {
            // Each completed frequency adds 100/6 percent, for example index 2 gives 33.3, shown
            // as 33; the final 100 is set by the listeners.
            double now = (100.0 / (hzNum.length)) * (currentHZIndex);
            now = now > 100 ? 100 : now;
            now = now < 0 ? 0 : now;
            return (int) now;
        }
    }


    /**
     * 确定退出提示框
     */
    private void showQuitDailog() {
        // Used by both the back arrow and the hardware back key, so leaving always needs a
        // confirmation.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(getString(R.string.quit_test));
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishActivity();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        CustomDialog dialog = builder.create();
        builder.setMessageGravity();
        // Not cancelable, so the user has to choose confirm or cancel; touching outside the dialog
        // does nothing.
        dialog.setCancelable(false);
        dialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audio != null) {
            audio.stop();
            audio = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the dialog decides whether the activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDailog();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            RxToast.warning(getApplicationContext(), getString(R.string.do_not_change_volume), Toast.LENGTH_SHORT, true).show();
            setDefaultVolume();//设置音量为  基准音量baseVolume
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            RxToast.warning(getApplicationContext(), getString(R.string.do_not_change_volume), Toast.LENGTH_SHORT, true).show();
            setDefaultVolume();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private File testfile = null;

    /**
     * Appends one line to earTest.txt in the external storage root; the file is created on the
     * first call and reopened in append mode and closed on each call, so lines from earlier runs
     * are kept.
     */
    public void writeInFile(String line) {
        if (testfile == null) {
            testfile = new File(Environment.getExternalStorageDirectory(), "earTest.txt");
            try {
                testfile.createNewFile(); // 创建文件
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(testfile, true));
            // 创建FileWriter对象，用来写入字符流
            bw.write("\n" + line);
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
