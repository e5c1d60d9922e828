/*
 * Runs a two-stage ear check: a hearing test for each ear, then a tinnitus test for each ear, then
 * a results screen. The start button first checks for a headset and then opens the hearing test
 * for the current ear with request 11. onActivityResult acts as the sequencer. currentEar picks
 * which side a returned result belongs to, overTestNum counts the sides finished in the current
 * stage, and testLogVo_entity collects the data from both stages. onResume pauses any music still
 * playing in the application's music service.
 */
package com.dalralio.musictherapy.activity;

import Bean.HZandDBInfoListContainer_Entity;
import Bean.TestLogVo_Entity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.HZandDBInfo;
import com.dalralio.musictherapy.service.MusicService;
import com.dalralio.musictherapy.widget.TopBarView;
import com.vondear.rxtool.view.RxToast;

import constants.Constants;

import java.util.ArrayList;

/**
 * 耳朵健康检测准备界面
 */
public class EarTestPrepare extends BaseActivity {
    private static final String SHOWCASE_ID1 = "EarTestPrepare";

    private TopBarView top_bar;// 标题
    private TextView view_begin;// 点击开始检测

    /**
     * This is also the ear passed to whichever test screen is launched next.
     */
    private int currentEar = 0;// 当前检测的是0:左耳，1:右耳

    /**
     * Counts sides finished within the current stage only, so reaching 2 ends that stage;
     * toTinnitusTest sets it back to 0.
     */
    private int overTestNum = 0;// 已经完成了的检测的项目数量

    /**
     * Holds the left and right hearing records and tinnitus values gathered across both stages; it
     * is replaced with a new, empty one whenever a test returns without a result.
     */
    private TestLogVo_Entity testLogVo_entity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ear_test_prepare);
        findview();

        testLogVo_entity = new TestLogVo_Entity();
        currentEar = 0;
        overTestNum = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 暂停正在播放的音乐
        MusicService mMusicService = MyApplication.getInstance().getplayService();
        if (mMusicService != null) {
            if (mMusicService.GetIsPlayIng()) {
                mMusicService.pause();
            }
        }
    }

    private void findview() {
        top_bar = findViewById(R.id.top_bar);
        top_bar.setTitle(getString(R.string.ear_test_prepare_title));
        top_bar.getIv_left().setOnClickListener(viewOnClickListener);
        top_bar.getIv_left().setVisibility(View.VISIBLE);

        view_begin = findViewById(R.id.view_begin);
        view_begin.setOnClickListener(viewOnClickListener);
    }

    // 进行听力检测的时候，需要连接耳机
    private boolean checkHeadset() {
        // In SPU play mode the headset check is skipped; otherwise only a wired headset makes this
        // true.
        if (Constants.IS_SPU_PLAY_MODE(this)) {
            return true;
        } else {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            return audioManager.isWiredHeadsetOn();
        }
    }

    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back arrow closes the screen, while the start button opens the hearing test for
            // currentEar (request 11) or shows a headset warning toast.
            if (v.getId() == top_bar.getIv_left().getId()) {
                finishActivity();
            } else if (v.getId() == R.id.view_begin) {
                // 点击开始检测
                if (checkHeadset()) {
                    // 戴着耳机，已经连接耳机
                    ActivityJumpManager.toEarTestingActivity(EarTestPrepare.this, currentEar, 11);
                } else {
                    // 没带耳机，弹出提示
                    RxToast.warning(EarTestPrepare.this, getString(R.string.headset_tip), Toast.LENGTH_SHORT, true)
                            .show();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentEar = 0;
        overTestNum = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 reopens the hearing test on the current ear when it returns 100.
        if (requestCode == 10) {
            // 返回后继续听力检测
            if (resultCode == 100) {
                ActivityJumpManager.toEarTestingActivity(EarTestPrepare.this, currentEar, 11);
            }
        } else if (requestCode == 11) {
            // 听力检测返回
            if (resultCode == 100 && data != null) {
                // 完成了一个耳朵的测试,保存左耳和右耳听力的检测值
                if (currentEar == 0) {
                    // 完成的是左耳的测试
                    ArrayList<HZandDBInfo> hzandDBInfoList = ((HZandDBInfoListContainer_Entity) data.getSerializableExtra("earTestRecordList")).getRecord();
                    testLogVo_entity.setLeftRecord(hzandDBInfoList);
                    overTestNum++;
                    // Example: the stage starts with the left ear and a count of 0, so the left
                    // result makes the count 1 and the right ear is tested next; the right result
                    // makes it 2, which moves on to the tinnitus stage. The right-ear branch
                    // mirrors this.
                    if (overTestNum == 2) {
                        // 完成了左右耳的考试，进入耳鸣测试
                        toTinnitusTest();
                    } else {
                        // 准备进行右耳的考试
                        RxToast.warning(this, "完成左耳测试,现在进行右耳测试", Toast.LENGTH_SHORT, true).show();
                        currentEar = 1;
                        ActivityJumpManager.toEarTestingActivity(EarTestPrepare.this, currentEar, 11);
                    }
                } else {
                    // 完成的是右耳的测试
                    ArrayList<HZandDBInfo> hzandDBInfoList = ((HZandDBInfoListContainer_Entity) data.getSerializableExtra("earTestRecordList")).getRecord();
                    testLogVo_entity.setRightRecord(hzandDBInfoList);
                    overTestNum++;
                    if (overTestNum == 2) {
                        // 完成了左右耳的考试，进入耳鸣测试
                        toTinnitusTest();
                    } else {
                        // 准备进行左耳的考试
                        RxToast.warning(this, "完成右耳测试,现在进行左耳测试", Toast.LENGTH_SHORT, true).show();
                        currentEar = 0;
                        ActivityJumpManager.toEarTestingActivity(EarTestPrepare.this, currentEar, 11);
                    }
                }
            } else {
                // Any other outcome, such as a cancel or missing data, discards both ears'
                // results, so the next tap on the start button begins again from the left-ear
                // hearing test.
                currentEar = 0;
                overTestNum = 0;
                testLogVo_entity = new TestLogVo_Entity();
            }
        } else if (requestCode == 12) {
            // 耳鸣检测返回
            if (resultCode == 100 && data != null) {
                // Missing extras default to 0.0, and the values are cut to int when stored, so
                // 1000.7 Hz is saved as 1000.
                double tinnitusHZ = data.getDoubleExtra("tinnitusHZ", 0.0);
                double tinnitusDB = data.getDoubleExtra("tinnitusDB", 0.0);

                if (currentEar == 0) {
                    // 完成的是左耳的测试
                    testLogVo_entity.setLeft_volume((int) tinnitusDB);
                    testLogVo_entity.setLeft_frequency((int) tinnitusHZ);
                    overTestNum++;
                    // Because toTinnitusTest reset the counter and the ear, this stage also runs
                    // left and then right; the second completion opens the results.
                    if (overTestNum == 2) {
                        // 完成了左右耳的考试，显示检测结果
                        toTestResults();
                    } else {
                        // 准备进行右耳的考试
                        RxToast.warning(this, "完成左耳耳鸣测试,现在进行右耳耳鸣测试", Toast.LENGTH_SHORT, true).show();
                        currentEar = 1;
                        ActivityJumpManager.toTinnitusTestActivity(EarTestPrepare.this, currentEar, 12);
                    }
                } else {
                    // 完成的是右耳的测试
                    testLogVo_entity.setRight_volume((int) tinnitusDB);
                    testLogVo_entity.setRight_frequency((int) tinnitusHZ);
                    overTestNum++;
                    if (overTestNum == 2) {
                        // 完成了左右耳的考试，显示检测结果
                        toTestResults();
                    } else {
                        // 准备进行左耳的考试
                        RxToast.warning(this, "完成右耳耳鸣测试,现在进行左耳耳鸣测试", Toast.LENGTH_SHORT, true).show();
                        currentEar = 0;
                        ActivityJumpManager.toTinnitusTestActivity(EarTestPrepare.this, currentEar, 12);
                    }
                }
            } else {
                // Cancelling a tinnitus test also throws away the finished hearing records, so the
                // whole check restarts.
                currentEar = 0;
                overTestNum = 0;
                testLogVo_entity = new TestLogVo_Entity();
            }
        } else if (requestCode == 13) {
            // 测试结果界面返回，结束此界面
            finish();
        }
    }

    /**
     * The counter and ear are reset here so that the tinnitus stage counts from zero and starts
     * with the left ear.
     */
    private void toTinnitusTest() {
        RxToast.warning(this, "完成听力测试,现在进行耳鸣测试", Toast.LENGTH_SHORT, true).show();
        currentEar = 0;
        overTestNum = 0;
        ActivityJumpManager.toTinnitusTestActivity(EarTestPrepare.this, currentEar, 12);
    }

    private void toTestResults() {
        // Hands the accumulated record to the results screen with request 13, then closes this
        // screen right away.
        ActivityJumpManager.toTestResultsActivity(this, 13, testLogVo_entity, true);
        this.finish();
    }
}
