/*
 * Runs a password-reset screen in two steps: the user enters a phone number and requests an SMS
 * code, the code is checked by the server, and then a new password is posted along with the phone
 * and code. One click listener handles the back, send and next taps. What "next" does depends on
 * whether the phone section is still visible, and that section is hidden only after a successful
 * code check. Each of the three POST requests shows progress, parses the reply into Base_Entity
 * with Gson, treats status code 200 as success, and hides progress in onFinished. The title
 * depends on the "form" intent extra.
 */
package com.dalralio.musictherapy.activity;

import Bean.Base_Entity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.utils.StringUtils;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.view.RxToast;

import constants.Constants;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.seek_password)
public class SeekPasswordActivity extends BaseActivity {
    /**
     * Values for the "form" intent extra. Only pwd_formset changes behaviour, and it does so only
     * by picking the title string in initView.
     */
    public static int pwd_formfind=1;
    public static int pwd_formset=2;
    private int form=pwd_formfind;
    @ViewInject(R.id.relativeLayout_back)
    private RelativeLayout relativeLayout_back;

    @ViewInject(R.id.next)
    private TextView next;
    @ViewInject(R.id.linearLayout_phone)
    private LinearLayout linearLayout_phone;
    @ViewInject(R.id.linearLayout_code)
    private LinearLayout linearLayout_code;
    @ViewInject(R.id.send_again)
    private TextView send_again;
    @ViewInject(R.id.ed_phone)
    private EditText ed_phone;
    @ViewInject(R.id.ed_verification_code)
    private EditText ed_verification_code;
    @ViewInject(R.id.edittext_password)
    private EditText edittext_password;

    @ViewInject(R.id.textview_name)
    private TextView textview_name;


    /**
     * Phone and code hold the values read when a send or verify tap happened. ResetPaw reads the
     * fields again instead of using these.
     */
    private String Phone;
    private String code;
    /**
     * Replaced on every successful send. It drives the resend cooldown on send_again.
     */
    private CountDownTimer myCountDownTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to pwd_formfind when the caller passes no "form" extra.
        form=getIntent().getIntExtra("form",pwd_formfind);
        initView();
    }

    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps are told apart by comparing view ids, so each clickable view needs a distinct
            // id.
            if(v.getId()==send_again.getId()){
                Phone=ed_phone.getText().toString().trim();
                SendCode(Phone);
            }else if(v.getId()==R.id.relativeLayout_back){
                finish();
            }else if(v.getId()==next.getId()){
                // The visibility of the phone section marks the step. Visible means the code has
                // not yet been verified, so "next" verifies. Hidden means "next" resets the
                // password.
                if(linearLayout_phone.getVisibility()==View.VISIBLE) {
                    Phone=ed_phone.getText().toString().trim();
                    // The code is not trimmed here, unlike the phone, so surrounding spaces are
                    // sent to the check endpoint.
                    code = ed_verification_code.getText().toString();
                    CodeVerify(code, Phone);
                }else{
                    // After verification the phone and code fields are hidden but keep their text,
                    // which is why checkETInfo and ResetPaw can still read them.
                    if(checkETInfo()){
                        ResetPaw();
                    }
                }
            }
        }
    };

    /**
     * Registers the shared listener on the back, next and send views, and sets the title from
     * form.
     */
    private void initView() {
        relativeLayout_back.setOnClickListener(viewOnClickListener);
        if (form==pwd_formset){
            textview_name.setText(getString(R.string.changepwd));
        }else{
            textview_name.setText(getString(R.string.seek_pwd));
        }
        next.setOnClickListener(viewOnClickListener);
        send_again.setOnClickListener(viewOnClickListener);
    }

    //验证验证码
    private void CodeVerify(String  code,String Phone) {
        // Rejects an empty code, then an empty phone, before any request is sent. In either case
        // no progress is shown.
        if(RxDataTool.isNullString(code)){
            RxToast.error(this,"验证码不能为空", Toast.LENGTH_SHORT,true).show();
            return;
        }
        if(RxDataTool.isNullString(Phone)){
            RxToast.error(this,"手机号码不能为空", Toast.LENGTH_SHORT,true).show();
            return;
        }
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.ETC_CHECK_SMS);
        params.addBodyParameter("mobile", Phone);
        params.addBodyParameter("smsYzm", code);
        // Balanced by hideProgress in onFinished, which xUtils calls after success, error or
        // cancellation alike.
        showProgress();
        x.http().post(params, new Callback.CommonCallback<String>()  {
            @Override
            public void onSuccess(String result) {
                Base_Entity json = null;
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                // A body that fails to parse leaves json null, so malformed replies take the same
                // failure path as a non-200 status.
                try {
                    json = gson.fromJson(result, Base_Entity.class);
                } catch (Exception e) {
                }
                if (json == null || json.getStatusCode() != 200) {

                    RxToast.error(SeekPasswordActivity.this, "验证失败!", Toast.LENGTH_SHORT,true).show();
                    return;
                }
                RxToast.success(SeekPasswordActivity.this, "验证成功!", Toast.LENGTH_SHORT,true).show();

                // Hiding both sections moves the screen to the password step. The next tap then
                // takes the else branch of the listener.
                linearLayout_phone.setVisibility(View.GONE);
                linearLayout_code.setVisibility(View.GONE);
                next.setText("完成修改");

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                // Every network error or cancellation shows the same verification-failed toast,
                // whatever the HTTP code.
                RxToast.error(SeekPasswordActivity.this, "验证失败!", Toast.LENGTH_SHORT,true).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                RxToast.error(SeekPasswordActivity.this, "验证失败!", Toast.LENGTH_SHORT,true).show();
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }


    //发送验证码
    private void SendCode(String Phone) {
        // Posts the phone as read, with a fixed type value of "1". Every outcome goes through
        // parseResultData, where null stands for a parse failure, a network error or cancellation.
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.ETC_SEND_SMS);
        params.addBodyParameter("mobile", Phone);
        params.addBodyParameter("type", "1");
        showProgress();
        x.http().post(params, new Callback.CommonCallback<String>()  {
            @Override
            public void onSuccess(String result) {
                Base_Entity json = null;
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                try {
                    json = gson.fromJson(result, Base_Entity.class);
                } catch (Exception e) {
                }
                parseResultData(json);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                parseResultData(null);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                parseResultData(null);
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }

    /**
     * A null reply shows a generic send-failed toast. A non-200 status shows the server message
     * with "!" appended. A 200 status shows success and starts the resend cooldown.
     */
    private void parseResultData(Base_Entity json) {
        if (json==null) {
            RxToast.error(this, "验证码发送失败!", Toast.LENGTH_SHORT,true).show();
            return;
        }
        if (json.getStatusCode() != 200) {
            RxToast.error(this, json.getMessage()+"!", Toast.LENGTH_SHORT,true).show();

        }else{
            RxToast.success(this, "验证码发送成功!", Toast.LENGTH_SHORT,true).show();
            setCountDownTimer();
        }
    }
    /**
     * Blocks resending for 60 seconds, with a tick each second. send_again is both disabled and
     * stripped of its listener until onFinish restores both.
     */
    private void setCountDownTimer() {
        send_again.setEnabled(false);
        myCountDownTime = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with 59,980 ms left this gives 59 seconds, and 59 % 61 stays 59.
                // Because the timer starts at 60,000 ms the value never reaches 61, so the modulo
                // never changes it. In the final second the value is 0, so the label is left
                // unchanged.
                long secondsLeft = millisUntilFinished / 1000;
                if (secondsLeft > 0) {
                    secondsLeft %= 61;
                    send_again.setText(secondsLeft + getResources().getString(R.string.milliseond));
                    // Runs on every tick, so the listener stays detached even if something else
                    // reattaches it during the countdown.
                    send_again.setOnClickListener(null);
                }
            }

            @Override
            public void onFinish() {
                // Re-enables the view, restores the label and reattaches the shared listener, so
                // tapping send_again again sends a new code.
                send_again.setEnabled(true);
                send_again.setText(getResources().getString(R.string.send_again));
                send_again.setOnClickListener(viewOnClickListener);
            }
        };
        myCountDownTime.start();
    }


    /**
     * Checks the trimmed phone, code and password in that order. The first empty one gets its own
     * toast and false is returned. After that the password must be at least 6 characters once
     * trimmed, so " abc12 " becomes "abc12" with length 5 and is rejected.
     */
    private boolean checkETInfo() {
        String username=ed_phone.getText().toString().trim();
        String vername=ed_verification_code.getText().toString().trim();
        String password=edittext_password.getText().toString().trim();
        if (StringUtils.isNull(username)) {
            RxToast.error(this, "请输入你手机号码", Toast.LENGTH_SHORT, true).show();
            return false;
        } else if (StringUtils.isNull(vername)) {
            RxToast.error(this, "请输入你收到的验证码", Toast.LENGTH_SHORT, true).show();
            return false;
        }else if (StringUtils.isNull(password)) {
            RxToast.error(this, "请输入你的密码", Toast.LENGTH_SHORT, true).show();
            return false;
        }

        if (password.length() < 6) {
            RxToast.error(this, getString(R.string.psw_tip), Toast.LENGTH_SHORT, true).show();
            return false;
        }
        return true;
    }

    //重置密码
    private  void ResetPaw(){
        // These locals shadow the Phone and code fields. All three values are trimmed from the
        // current field text.
        String Phone=ed_phone.getText().toString().trim();
        String code=ed_verification_code.getText().toString().trim();
        String password=edittext_password.getText().toString().trim();
        // Sends the verified code again with the new password, so the server gets phone, password
        // and code together.
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.VIP_FORGET);
        params.addBodyParameter("mobile", Phone);
        params.addBodyParameter("password", password);
        params.addBodyParameter("smsYzm", code);
        showProgress();
        x.http().post(params, new Callback.CommonCallback<String>()  {
            @Override
            public void onSuccess(String result) {
                Base_Entity json = null;
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                try {
                    json = gson.fromJson(result, Base_Entity.class);
                } catch (Exception e) {
                }
                // A reply that could not be parsed is reported as a plain reset failure.
                if (json == null) {
                    RxToast.error(SeekPasswordActivity.this, "重设密码失败!", Toast.LENGTH_SHORT,true).show();
                    return;
                }
                if (json.getStatusCode() != 200) {
                    // Shows the server message as is. Concatenating with "" turns a null message
                    // into the text "null".
                    RxToast.error(SeekPasswordActivity.this,  json.getMessage()+"", Toast.LENGTH_SHORT,true).show();
                    return;
                }
                RxToast.success(SeekPasswordActivity.this, "重设密码成功!", Toast.LENGTH_SHORT,true).show();
                // Closes the screen only after a confirmed 200 status. On any failure the screen
                // stays open with the entered values intact.
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                // Network errors and cancellation both show the same reset-failed toast and leave
                // the user on the password step to retry.
                RxToast.error(SeekPasswordActivity.this, "重设密码失败!", Toast.LENGTH_SHORT,true).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                RxToast.error(SeekPasswordActivity.this, "重设密码失败!", Toast.LENGTH_SHORT,true).show();
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }
}
