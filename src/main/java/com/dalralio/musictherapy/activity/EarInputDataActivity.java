/*
 * Form for entering a hearing test and saving it to the server. Each ear has six threshold fields,
 * from 250 to 8000 Hz, plus three "erming" fields: db, av and hz. The top bar's save text calls
 * uploadResults. That method rejects any blank field, packs each ear's six thresholds into a JSON
 * object string, parses the three numbers per ear and range-checks each one, and only then posts
 * to TESTLOG_ADD. A success toast appears only for a 200 status, and the screen stays open after
 * it.
 */
package com.dalralio.musictherapy.activity;

import Bean.VipVo_Entity_Result;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.TopBarView;
import com.vondear.rxtool.view.RxToast;
import com.yayawan.sdk.jfxml.Basexml;

import constants.Constants;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.input_test_result_activity)
public class EarInputDataActivity extends BaseActivity {

    @ViewInject(R.id.top_view)
    private TopBarView top_view;
    @ViewInject(R.id.edittext_left_250hz)
    private EditText edittext_left_250hz;
    @ViewInject(R.id.edittext_left_500hz)
    private EditText edittext_left_500hz;
    @ViewInject(R.id.edittext_left_1000hz)
    private EditText edittext_left_1000hz;
    @ViewInject(R.id.edittext_left_2000hz)
    private EditText edittext_left_2000hz;
    @ViewInject(R.id.edittext_left_4000hz)
    private EditText edittext_left_4000hz;
    @ViewInject(R.id.edittext_left_8000hz)
    private EditText edittext_left_8000hz;
    @ViewInject(R.id.edittext_right_250hz)
    private EditText edittext_right_250hz;
    @ViewInject(R.id.edittext_right_500hz)
    private EditText edittext_right_500hz;
    @ViewInject(R.id.edittext_right_1000hz)
    private EditText edittext_right_1000hz;
    @ViewInject(R.id.edittext_right_2000hz)
    private EditText edittext_right_2000hz;
    @ViewInject(R.id.edittext_right_4000hz)
    private EditText edittext_right_4000hz;
    @ViewInject(R.id.edittext_right_8000hz)
    private EditText edittext_right_8000hz;


    /**
     * The three values per ear that uploadResults turns into the avg, volume and frequency
     * parameters: av becomes ear_avg, db becomes volume, and hz becomes frequency.
     */
    @ViewInject(R.id.edittext_left_erming_db)
    private EditText edittext_left_erming_db;
    @ViewInject(R.id.edittext_left_erming_av)
    private EditText edittext_left_erming_av;
    @ViewInject(R.id.edittext_left_erming_hz)
    private EditText edittext_left_erming_hz;

    @ViewInject(R.id.edittext_right_erming_db)
    private EditText edittext_right_erming_db;
    @ViewInject(R.id.edittext_right_erming_av)
    private EditText edittext_right_erming_av;
    @ViewInject(R.id.edittext_right_erming_hz)
    private EditText edittext_right_erming_hz;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Basexml.mContext = this;
        initView();
    }

    private void initView() {

        //top_bar
        top_view = (TopBarView) findViewById(R.id.top_view);
        top_view.setTitle("添加测试结果");
        top_view.getIv_left().setVisibility(View.VISIBLE);
        top_view.getIv_left().setImageResource(R.drawable.back);
        top_view.getIv_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right text of the top bar, "保存" (save), is the only trigger for uploadResults.
        top_view.getTv_right().setVisibility(View.VISIBLE);
        top_view.getTv_right().setText("保存");
        top_view.getTv_right().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadResults();
            }
        });
    }

    private void uploadResults(){
        // All 18 fields must hold non-blank text; if any is blank an error toast is shown and
        // nothing is built or sent.
        if (StringUtils.isBlank(edittext_left_250hz.getText().toString())
                || StringUtils.isBlank(edittext_left_500hz.getText().toString())
                || StringUtils.isBlank(edittext_left_1000hz.getText().toString())
                || StringUtils.isBlank(edittext_left_2000hz.getText().toString())
                || StringUtils.isBlank(edittext_left_4000hz.getText().toString())
                || StringUtils.isBlank(edittext_left_8000hz.getText().toString())

                || StringUtils.isBlank(edittext_right_250hz.getText().toString())
                || StringUtils.isBlank(edittext_right_500hz.getText().toString())
                || StringUtils.isBlank(edittext_right_1000hz.getText().toString())
                || StringUtils.isBlank(edittext_right_2000hz.getText().toString())
                || StringUtils.isBlank(edittext_right_4000hz.getText().toString())
                || StringUtils.isBlank(edittext_right_8000hz.getText().toString())

                || StringUtils.isBlank(edittext_left_erming_hz.getText().toString())
                || StringUtils.isBlank(edittext_left_erming_db.getText().toString())
                || StringUtils.isBlank(edittext_left_erming_av.getText().toString())

                || StringUtils.isBlank(edittext_right_erming_hz.getText().toString())
                || StringUtils.isBlank(edittext_right_erming_db.getText().toString())
                || StringUtils.isBlank(edittext_right_erming_av.getText().toString())
                ) {
            RxToast.error(EarInputDataActivity.this, "请填入正确数值!", Toast.LENGTH_SHORT, true).show();
            return;
        }
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.TESTLOG_ADD);
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        // The typed text is inserted unquoted as the value, keys run from 8000 down to 250, and
        // there is no whitespace; for example, 20, 25, 30, 35, 40 and 45 typed for 250 through
        // 8000 give {"8000":45,"4000":40,"2000":35,"1000":30,"500":25,"250":20}.
        params.addBodyParameter("left_ear", "{\"8000\":" + edittext_left_8000hz.getText().toString()
                + ",\"4000\":" + edittext_left_4000hz.getText().toString()
                + ",\"2000\":" + edittext_left_2000hz.getText().toString()
                + ",\"1000\":" + edittext_left_1000hz.getText().toString()
                + ",\"500\":" + edittext_left_500hz.getText().toString()
                + ",\"250\":" + edittext_left_250hz.getText().toString()
                + "}");
        int left_ear_avg;
        // The text is trimmed before parsing. The accepted range is 1 to 90 inclusive, so 90
        // passes while 0 or 91 shows a toast and stops the upload.
        left_ear_avg = Integer.parseInt(edittext_left_erming_av.getText().toString().trim());
        // Each value is added to params before its range check, but a failed check returns before
        // the post, so the partly filled params are simply discarded.
        params.addBodyParameter("left_ear_avg",left_ear_avg);
        // 听力范围判断
        if ( left_ear_avg>90 || left_ear_avg<1){
            Toast.makeText(this, "听力范围为1-90", Toast.LENGTH_LONG).show();
            return;
        }
        int left_volume;
        left_volume = Integer.parseInt(edittext_left_erming_db.getText().toString().trim());
        params.addBodyParameter("left_volume",left_volume);
        if ( left_volume>90 || left_volume<1){
            Toast.makeText(this, "响度范围为1-90", Toast.LENGTH_LONG).show();
            return;
        }
        int left_frequency;
        left_frequency = Integer.parseInt(edittext_left_erming_hz.getText().toString().trim());
        params.addBodyParameter("left_frequency",left_frequency);
        // The frequency is accepted from 1 to 16000 inclusive. The checks run in order: left
        // average, volume and frequency, then the same three for the right ear. The first failure
        // stops the upload.
        if ( left_frequency>16000 || left_frequency<1){
            Toast.makeText(this, "频率范围为1-16000", Toast.LENGTH_LONG).show();
            return;
        }
        // The right-ear string is built the same way as left_ear, from the right-ear fields.
        params.addBodyParameter("right_ear", "{\"8000\":" + edittext_right_8000hz.getText().toString()
                + ",\"4000\":" + edittext_right_4000hz.getText().toString()
                + ",\"2000\":" + edittext_right_2000hz.getText().toString()
                + ",\"1000\":" + edittext_right_1000hz.getText().toString()
                + ",\"500\":" + edittext_right_500hz.getText().toString()
                + ",\"250\":" + edittext_right_250hz.getText().toString()
                + "}");
        int right_ear_avg;
        right_ear_avg = Integer.parseInt(edittext_right_erming_av.getText().toString().trim());
        params.addBodyParameter("right_ear_avg",right_ear_avg);
        if (right_ear_avg>90 || right_ear_avg<1){
            Toast.makeText(this, "听力范围为1-90", Toast.LENGTH_LONG).show();
            return;
        }
        int right_volume;
        right_volume = Integer.parseInt(edittext_right_erming_db.getText().toString().trim());
        params.addBodyParameter("right_volume",right_volume);
        if ( right_volume>90 || right_volume<1){
            Toast.makeText(this, "响度范围为1-90", Toast.LENGTH_LONG).show();
            return;
        }
        int right_frequency ;
        right_frequency = Integer.parseInt(edittext_right_erming_hz.getText().toString().trim());
        params.addBodyParameter("right_frequency",right_frequency);
        if (  right_frequency>16000 || right_frequency<1){
            Toast.makeText(this, "频率范围为1-16000", Toast.LENGTH_LONG).show();
            return;
        }
        // The progress indicator shown here is hidden in onFinished, whatever the outcome.
        showProgress();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response is parsed with a date-only format; a parse failure leaves data
                // null.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                VipVo_Entity_Result data = null;
                try {
                    data = gson.fromJson(result, VipVo_Entity_Result.class);
                } catch (Exception e) {
                    data = null;
                }
                // A null body and a non-200 status both return without a message, so only a 200
                // status gives the user feedback.
                if (data == null) {
                    return;
                }
                if (data.getStatusCode() != 200) {
                    return;
                }
                // The activity is not finished here, so the filled form stays on screen after a
                // successful save.
                RxToast.success(EarInputDataActivity.this, "添加测试成功!", Toast.LENGTH_SHORT, true).show();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    httpEx.getCode();
                    httpEx.getMessage();
                    httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }
}
