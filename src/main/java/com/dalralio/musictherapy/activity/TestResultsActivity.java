/*
 * Shows one hearing test record passed in the launching Intent and can send it to the server.
 * setResult sorts the left and right ear records into six frequency slots, draws them as two chart
 * lines, and prints each ear's average dB with a text description, plus tinnitus volume and
 * frequency. Missing descriptions are matched against dB ranges fetched by getResultsDescribe,
 * which rewrites the text when the reply arrives. When the "needUpload" extra is true, the record
 * is posted on start and a failed post offers a retry. Leaving then needs confirmation, and a
 * top-bar button runs a progress dialog that ticks to 100 before calling finishActivity.
 */
package com.dalralio.musictherapy.activity;

import Bean.TestLogVo_Entity;
import Bean.VipVo_Entity_Result;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.dialog.CustomDialog;
import com.dalralio.musictherapy.dialog.CustomWaitingDialog;
import com.dalralio.musictherapy.model.HZandDBInfo;
import com.dalralio.musictherapy.model.TestResultDescribe;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.TopBarView;
import com.vondear.rxtool.view.RxToast;

import constants.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 测试结果界面
 */

public class TestResultsActivity extends BaseActivity {

    private TopBarView top_view;
    private ImageView iv_top_left;
    private LineChartView mChart;
    private TextView tv_results_ear;      //显示左耳右耳结果
    private TextView tv_results_tinnitus; //显示耳鸣结果(先左后右)

    /**
     * The setResult loop runs over this array's length, so lefts and rights must have at least
     * this many slots.
     */
    private final String[] mLabels = {"250Hz", "500Hz", "1kHz", "2kHz", "4kHz", "8kHz"}; //X轴标签
    /**
     * One dB value per label slot; a slot stays 0 when the record has fewer entries than labels.
     */
    private float[] lefts = new float[6];
    private float[] rights = new float[6];
    /**
     * This holds references to lefts and rights, not copies. Filling those arrays in setResult
     * changes what produceChart draws, so they must be filled before the chart is built.
     */
    private float[][] mValues = {lefts, rights}; //传入左右耳踩点

    /**
     * Read by both setResult and uploadResults; descriptions worked out on this screen are written
     * back into it with its setters.
     */
    private TestLogVo_Entity testLogVo_entity; //测试log

    /**
     * Set from the "needUpload" extra. It gates the upload on start, the exit confirmation, the
     * plan button and the retry.
     */
    private boolean needUpload = false;  //是否需要上传数据
    /**
     * Written by the upload callbacks and read in onFinished. Every path that does not reach the
     * end of onSuccess leaves it false, which brings up the retry dialog.
     */
    private boolean uploadResult = false; //上传的返回值

    /**
     * Assigned in setResult and sorted there in place; uploadResults reads both lists later.
     */
    private List<HZandDBInfo> leftRecord = null;
    private List<HZandDBInfo> rightRecord = null;

    /**
     * Stays null until getResultsDescribe parses its reply, and getEarTestStrResult returns ""
     * while it is null.
     */
    private ArrayList<TestResultDescribe> resultDescribeList = null;


    //等待界面
    private Handler handlerProgressTimer = null;
    /**
     * The handler and runnable behind the progress ticks; stopWaitingTimer cancels and clears
     * both.
     */
    private Runnable runnableProgressTimer = null;

    /**
     * Kept as a field so the timer can read and raise the progress; either dialog button clears
     * it.
     */
    private CustomWaitingDialog.Builder builderWaiting = null;
    private CustomWaitingDialog dialogWaiting = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_results_activity);

        Intent intent = getIntent();
        // The record arrives as a Serializable extra under the key "record".
        testLogVo_entity = (TestLogVo_Entity) intent.getSerializableExtra("record");
        needUpload = intent.getBooleanExtra("needUpload", false);

        // Nothing can be drawn without a record, so the screen shows an error and closes. The
        // return keeps initview and setResult from running on null.
        if (testLogVo_entity == null) {
            RxToast.error(this, getString(R.string.message_error), Toast.LENGTH_SHORT, true).show();
            finish();
            return;
        }

        // initview has to run first, because setResult writes into the chart and text views that
        // initview looks up.
        initview();
        setResult();
        // 没有存下的听力描述按服务器的描述区间补上
        if (StringUtils.isNull(testLogVo_entity.getLeftTestDescribe())
                || StringUtils.isNull(testLogVo_entity.getRightTestDescribe())) {
            getResultsDescribe();
        }

        // Runs after setResult because uploadResults reads leftRecord and rightRecord, which
        // setResult assigns. Before that they are null and both ears would be sent as "".
        if (needUpload) uploadResults();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the runnable cannot call finishActivity after the activity
        // is gone.
        stopWaitingTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so with an upload pending only the dialog's
        // confirm button leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && needUpload) {
            showQuitDailog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 显示退出测试对话框
    private void showQuitDailog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(getString(R.string.quit_test));
        builder.setPositiveButton("确定", (dialog, which) -> {
            dialog.dismiss();
            finishActivity();
        });
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        CustomDialog dialog = builder.create();
        builder.setMessageGravity();
        // Not cancelable, so only the two buttons close the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void setResult() {
        leftRecord = testLogVo_entity.getLeftRecord();
        rightRecord = testLogVo_entity.getRightRecord();

        // If either list is null, both arrays keep their zeros and the chart draws flat lines at
        // 0.
        if (leftRecord != null && rightRecord != null) {
            // Slot i takes the i-th entry after sorting, so the order set by HZandDBInfo's
            // compareTo decides which frequency label each value is drawn under.
            Collections.sort(leftRecord);
            Collections.sort(rightRecord);

            //按频点填入左右耳分贝值
            for (int i = 0; i < mLabels.length; ++i) {
                // With four entries, slots 4 and 5 keep 0; entries past the sixth are ignored.
                if (leftRecord.size() > i) lefts[i] = (float) leftRecord.get(i).getDb();
                if (rightRecord.size() > i) rights[i] = (float) rightRecord.get(i).getDb();
            }
        }

        //设置图表
        produceChart(mChart);

        // A description is filled in only when none is stored. It is "" until the ranges are
        // loaded (getResultsDescribe fills it in then) or when none match, so the text can read
        // just "37dB  ".
        if (StringUtils.isNull(testLogVo_entity.getLeftTestDescribe())) {
            // The average is reduced to its int value before it is matched against the description
            // ranges.
            testLogVo_entity.setLeftTestDescribe(getEarTestStrResult(testLogVo_entity.getLeft_ear_avg().intValue()));
        }
        if (StringUtils.isNull(testLogVo_entity.getRightTestDescribe())) {
            testLogVo_entity.setRightTestDescribe(getEarTestStrResult(testLogVo_entity.getRight_ear_avg().intValue()));
        }

        //左右耳测试结果
        String leftEarResult = testLogVo_entity.getLeft_ear_avg().intValue() + "dB  " + testLogVo_entity.getLeftTestDescribe();
        String rightEarResult = testLogVo_entity.getRight_ear_avg().intValue() + "dB  " + testLogVo_entity.getRightTestDescribe();

        tv_results_ear.setText("左耳：" + leftEarResult + "\n右耳：" + rightEarResult);

        // 左右耳耳鸣测试结果
        String leftTinnitusResult = "";
        // Tinnitus counts as normal when either value is missing or zero. Otherwise volume 30 and
        // frequency 4000 print as "30dB  4000Hz".
        if(testLogVo_entity.getLeft_volume()==null || testLogVo_entity.getLeft_frequency()==null || testLogVo_entity.getLeft_frequency().intValue()==0 || testLogVo_entity.getLeft_volume().intValue()==0 ){
            leftTinnitusResult = "正常";
        } else {
            leftTinnitusResult = testLogVo_entity.getLeft_volume() + "dB  " + testLogVo_entity.getLeft_frequency() + "Hz";
        }

        String rightTinnitusResult = "";
        if(testLogVo_entity.getRight_volume()==null || testLogVo_entity.getRight_frequency()==null || testLogVo_entity.getRight_frequency().intValue()==0 || testLogVo_entity.getRight_volume().intValue()==0 ){
            rightTinnitusResult = "正常";
        } else {
            rightTinnitusResult = testLogVo_entity.getRight_volume() + "dB  " + testLogVo_entity.getRight_frequency() + "Hz";
        }

        tv_results_tinnitus.setText("左耳：" + leftTinnitusResult + "\n右耳：" + rightTinnitusResult);
    }

    private void initview() {

        top_view = findViewById(R.id.top_view);
        top_view.setTitle(getString(R.string.testresults));

        iv_top_left = top_view.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon follows the same rule as the hardware back key in onKeyDown.
                if (needUpload) {
                    showQuitDailog();
                } else finishActivity();
            }
        });

        // These views are found here and then used by setResult, produceChart and the
        // getResultsDescribe callback.
        mChart = findViewById(R.id.linechart);
        tv_results_ear = findViewById(R.id.tv_results_ear);
        tv_results_tinnitus = findViewById(R.id.tv_results_tinnitus);

        // The plan button is set up only for results that still need uploading.
        if (!needUpload) return;

        top_view.getTv_right().setVisibility(View.VISIBLE);
        top_view.getTv_right().setText("生成方案");
        top_view.getTv_right().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new builder is made on each tap, replacing any earlier one held in the field.
                builderWaiting = new CustomWaitingDialog.Builder(TestResultsActivity.this);
                builderWaiting.setTitle("治疗方案生成中");
                builderWaiting.initFlikerProgressBar();
                builderWaiting.setPositiveButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                    builderWaiting = null;
                    dialogWaiting = null;
                    stopWaitingTimer();
                });

                builderWaiting.setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                    builderWaiting = null;
                    dialogWaiting = null;
                    stopWaitingTimer();
                });

                dialogWaiting = builderWaiting.create();
                // Starts the dialog at 10; startWaitingTimer adds 10 per tick from this value.
                builderWaiting.setProgress(10);
                builderWaiting.hideCancelButton();
                // Not cancelable, so the dialog closes only through its buttons or when the timer
                // finishes.
                dialogWaiting.setCancelable(false);
                dialogWaiting.show();

                // Starting at 10, the first tick comes after 100 ms and gives 20, then one tick
                // per second: 30, 40 … 100 on the ninth tick, about 8.1 s after the tap, which
                // then calls finishActivity.
                TestResultsActivity.this.startWaitingTimer();
            }
        });
    }

    private void startWaitingTimer() {
        // Stopping first keeps a second tap from leaving two tick chains running at once.
        stopWaitingTimer();
        handlerProgressTimer = new Handler();
        runnableProgressTimer = new Runnable() {
            @Override
            public void run() {
                // The runnable reposts itself before doing its work, so the chain keeps going
                // until stopWaitingTimer removes that already-posted run.
                handlerProgressTimer.postDelayed(this, 1000);
                if (builderWaiting != null) {
                    builderWaiting.setProgress(builderWaiting.getProgress() + 10);
                }
                if (builderWaiting.getProgress() >= 100) {
                    stopWaitingTimer();
                    finishActivity();
                }
            }
        };
        handlerProgressTimer.postDelayed(runnableProgressTimer, 100);
    }

    private void stopWaitingTimer() {
        // Both may be null when no timer was started, for example when onDestroy calls this.
        if (handlerProgressTimer != null && runnableProgressTimer != null) {
            handlerProgressTimer.removeCallbacks(runnableProgressTimer);
        }
        // Clearing both makes any later call do nothing.
        handlerProgressTimer = null;
        runnableProgressTimer = null;
    }


    private void produceChart(LineChartView mChart) {
        // mValues[0] is the same array as lefts, so the first line added is the left ear.
        LineSet dataSet = new LineSet(mLabels, mValues[0]);

        dataSet.setColor(Color.parseColor("#00B7F3"))
                .setThickness(5)
                .setDotsStrokeThickness(Tools.fromDpToPx(1))
                .setDotsStrokeColor(Color.parseColor("#00B7F3"))
                .setDotsRadius(6)
                .setDotsColor(Color.parseColor("#00B7F3"));
        mChart.addData(dataSet);

        // mValues[1] is rights, drawn as the second line.
        LineSet dataSet1 = new LineSet(mLabels, mValues[1]);
        dataSet1.setColor(Color.parseColor("#F99A7A"))
                .setThickness(5)
                .setDotsStrokeThickness(Tools.fromDpToPx(1))
                .setDotsStrokeColor(Color.parseColor("#F99A7A"))
                .setDotsRadius(6)
                .setDotsColor(Color.parseColor("#F99A7A"));
        mChart.addData(dataSet1);

        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#308E9196"));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(Tools.fromDpToPx(1));

        mChart.setBorderSpacing(1)
                .setAxisBorderValues(90, 0, 10);
        mChart.setGrid(ChartView.GridType.FULL, 10, 5, gridPaint);
        // Every call adds two more data sets to the chart, so produceChart is meant to run once
        // per chart, after both arrays are filled.
        mChart.show();

    }

    /**
     * A linear scan in list order: the first range whose min and max, both inclusive, contain the
     * value gives the title. With ranges 0–25 and 26–40, a value of 37 gets the second title. It
     * returns "" when there are no ranges or none match.
     */
    private String getEarTestStrResult(double mesureTmp) {

        if (resultDescribeList == null || resultDescribeList.size() == 0) {
            return "";
        }

        for (int j = 0; j < resultDescribeList.size(); j++) {
            TestResultDescribe bean = resultDescribeList.get(j);
            if (mesureTmp <= bean.getMax() && mesureTmp >= bean.getMin()) {
                return bean.getTitle();
            }
        }
        return "";
    }

    // 取听力描述区间 (request 44)，再填上没有存下的描述
    private void getResultsDescribe() {
        // The request carries no parameters and asks only for the description ranges.
        ClientApi.httpPostRequest(ClientApi.Geturl(ClientApi.GetResultDescribe), ClientApi.GetResultDescribe_num,
                new com.loopj.android.http.RequestParams(), new HttpEventListener() {
            @Override
            public void onComplete(String result, int requestCode) {
                // Replaces the ranges that getEarTestStrResult reads, so the calls below now match
                // against server data.
                resultDescribeList = ParseJsonUtil.parseResultDescride(result);
                // Only descriptions that are still empty are filled; a description already stored
                // in the record is kept.
                if (StringUtils.isNull(testLogVo_entity.getLeftTestDescribe())) {
                    testLogVo_entity.setLeftTestDescribe(getEarTestStrResult(testLogVo_entity.getLeft_ear_avg().intValue()));
                }
                if (StringUtils.isNull(testLogVo_entity.getRightTestDescribe())) {
                    testLogVo_entity.setRightTestDescribe(getEarTestStrResult(testLogVo_entity.getRight_ear_avg().intValue()));
                }
                // Rebuilds the ear text in the same format as setResult, so the new descriptions
                // appear on screen.
                tv_results_ear.setText("左耳：" + testLogVo_entity.getLeft_ear_avg().intValue() + "dB  " + testLogVo_entity.getLeftTestDescribe()
                        + "\n右耳：" + testLogVo_entity.getRight_ear_avg().intValue() + "dB  " + testLogVo_entity.getRightTestDescribe());
            }

            // On error or cancel, the descriptions and text stay as setResult left them.
            @Override
            public void onError(Exception ex, int requestCode) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    // 上传测试结果数据
    // /api/testLog/add
    private void uploadResults() {
        // 鉴权
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.TESTLOG_ADD);
        // The member id and token from MyApplication go in as form fields next to the results.
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());

        // Sends the sorted points as a JSON object that maps frequency to dB; a null list is sent
        // as "".
        params.addBodyParameter("left_ear", getEarPoinStr(leftRecord));
        params.addBodyParameter("left_ear_avg", testLogVo_entity.getLeft_ear_avg());
        params.addBodyParameter("left_volume", testLogVo_entity.getLeft_volume());
        params.addBodyParameter("left_frequency", testLogVo_entity.getLeft_frequency());

        params.addBodyParameter("right_ear", getEarPoinStr(rightRecord));
        params.addBodyParameter("right_ear_avg", testLogVo_entity.getRight_ear_avg());
        params.addBodyParameter("right_volume", testLogVo_entity.getRight_volume());
        params.addBodyParameter("right_frequency", testLogVo_entity.getRight_frequency());

        // Paired with hideProgress in onFinished, which xUtils calls after success, error or
        // cancel.
        this.showProgress();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String reslut) {
                // 解析返回结果
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                VipVo_Entity_Result vipVo_entity_result = null;
                try {
                    // A reply that cannot be parsed leaves the result null, which counts as a
                    // failed upload.
                    vipVo_entity_result = gson.fromJson(reslut, VipVo_Entity_Result.class);
                } catch (Exception e) {
                }
                if (vipVo_entity_result == null) {
                    uploadResult = false;
                    return;
                }
                // Only status code 200 counts as success; any other code takes the retry path in
                // onFinished.
                if (vipVo_entity_result.getStatusCode() != 200) {
                    uploadResult = false;
                    return;
                }
                RxToast.success(TestResultsActivity.this, "上传测试结果成功!", Toast.LENGTH_SHORT, true).show();
                uploadResult = true;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                // Every error type counts as a failed upload.
                uploadResult = false;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                uploadResult = false;
            }

            @Override
            public void onFinished() {
                TestResultsActivity.this.hideProgress();
                // Reached after each finished request, so a failure offers a retry every time
                // until one succeeds or the user picks cancel.
                if (!uploadResult) {
                    // 上传失败
                    CustomDialog.Builder builder = new CustomDialog.Builder(TestResultsActivity.this);
                    builder.setTitle("上传失败");
                    builder.setMessage("是否重新上传?");
                    builder.setPositiveButton("确定", (dialog, which) -> {
                        dialog.dismiss();
                        // The retry is queued rather than called from inside the dialog's click
                        // handler.
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                // Checks needUpload again before posting the same record once
                                // more.
                                if (needUpload) uploadResults();
                            }
                        });
                    });
                    builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                    CustomDialog dialog = builder.create();
                    builder.setMessageGravity();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }


    /**
     * A null list gives "", which uploadResults sends as the ear's value.
     */
    private String getEarPoinStr(List<HZandDBInfo> hZandDBInfoList) {
        if (hZandDBInfoList == null) return "";
        try {
            JSONObject jsonObject = new JSONObject();
            // Walks from last to first. JSONObject.put overwrites an existing key, so when two
            // entries share a frequency the one earlier in the list wins: [(1000,30),(1000,35)]
            // gives {"1000":30}.
            for (int i = hZandDBInfoList.size() - 1; i >= 0; --i) {
                HZandDBInfo hZandDBInfo = hZandDBInfoList.get(i);
                // The frequency becomes a string key and the dB value an int, both cut to their
                // integer part.
                jsonObject.put("" + (int) (hZandDBInfo.getHz()), (int) hZandDBInfo.getDb());
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also returned after a JSONException, so a failed build is sent as an empty value.
        return "";
    }


}
