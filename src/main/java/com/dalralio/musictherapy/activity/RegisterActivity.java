/*
 * Runs the phone-number step of registration, which has two server checks. Tapping send_again
 * opens a picture-code dialog. Confirming that dialog posts the phone and the typed picture code
 * through xUtils, shows the server's err_msg, and starts a 60-second lock on send_again. Tapping
 * Next sends the phone and the SMS code through ClientApi. The answer comes back in onComplete,
 * where err_code "0" stores the code, opens the account screen with the phone, and closes this
 * one. The Phone and code fields carry the values typed at tap time from the click handler to
 * onComplete.
 */
package com.dalralio.musictherapy.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jauker.widget.Yanzhengma_dialog;
import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.utils.SharedPreferencesUtil;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.TopBarView;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * ClientApi requests made with this activity as listener report back through onComplete or
 * onError, together with the request index they were started with.
 */
public class RegisterActivity extends BaseActivity implements HttpEventListener {
    private EditText ed_verification_code;
    private TextView send_again;
    private TopBarView top_bar;
    private EditText ed_phone;
    private TextView next;
    /**
     * Set in the click handler and read again in onComplete, so the success path saves and
     * forwards the values as they were when Next was tapped.
     */
    private String Phone;
    private String code;
    /**
     * Public and static, so the last picture code typed in the dialog is kept at class level and
     * shared by every instance.
     */
    public static String yanzhengma;

    //倒计时时间
    private CountDownTimer myCountDownTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        findview();
    }

    private void findview() {
        ed_verification_code = (EditText) findViewById(R.id.ed_verification_code);
        send_again = (TextView) findViewById(R.id.send_again);
        top_bar = (TopBarView) findViewById(R.id.top_bar);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        next = (TextView) findViewById(R.id.next);
        top_bar.setTitle(getString(R.string.register));
        top_bar.getIv_left().setVisibility(View.VISIBLE);
        top_bar.getIv_left().setOnClickListener(viewOnClickListener);
        next.setOnClickListener(viewOnClickListener);
        send_again.setOnClickListener(viewOnClickListener);
    }

    /**
     * One listener serves the back arrow, Next and send_again. It is also put back on send_again
     * after the countdown ends or a send fails, because the countdown removes it.
     */
    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // send_again and the back arrow are matched by the ids of the live views, and Next
            // goes through the switch on R.id.next; any other view does nothing.
            if (v.getId() == send_again.getId()) {
                Phone = ed_phone.getText().toString().trim();
                SendCode(Phone);
            } else if (v.getId() == top_bar.getIv_left().getId()) {
                finish();
            } else {
                switch (v.getId()) {
                    case R.id.next:
                        Phone = ed_phone.getText().toString().trim();
                        code = ed_verification_code.getText().toString();
                        CodeVerify(code,Phone);
                        break;
                }
            }
        }
    };

    /**
     * An empty SMS code only shows a toast and sends nothing. Otherwise a progress dialog opens,
     * and it is closed in onComplete or onError.
     */
    private void CodeVerify(String code, String phone) {
        if(StringUtils.isNull(code)){
            AppUtils.ShowToast(this,getString(R.string.input_verification_code));
            return;
        }
        AppUtils.showProgress(this, getResources().getString(R.string.wait));
        RequestParams rps = new RequestParams();
        rps.put("mobile", phone);
        rps.put("code", code);
        // The reply is routed by CodeVerify_num, so onComplete handles it in the verification
        // branch.
        ClientApi.httpPostRequest(ClientApi.new_Veri_code, ClientApi.CodeVerify_num, rps, this);
    }


    //先校验图片验证码，再请求发送短信验证码
    private void SendCode(String num) {
        // An empty phone number gets a tip toast and no dialog, so no picture code is ever
        // requested for it.
        if (StringUtils.isNull(num)) {
            AppUtils.ShowToast(RegisterActivity.this, getString(R.string.seek_pwd_tips));
            return;
        }
        final Yanzhengma_dialog yanzhengma_dialog = new Yanzhengma_dialog(mActivity);
        yanzhengma_dialog.dialogShow();
        // The random k value makes every URL different, so each opening of the dialog asks the
        // server for a fresh image instead of reusing one Glide has cached for the same URL.
        final String pictureurl = ClientApi.new_PictureCode + "?mobile=" + num + "&k=" + new Random().nextInt();//这里是验证码图片的请求接口
        //将图片链接加载到dialog的ImageView上
        Glide.with(mActivity).load(pictureurl).into(yanzhengma_dialog.getIv_mCode());

        final EditText et_mCode = yanzhengma_dialog.getEt_mCode();
        yanzhengma_dialog.getBt_mComfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The countdown starts as soon as confirm is tapped, before the input is checked,
                // so send_again is locked for 60 seconds even when the entry is empty.
                setCountDownTimer();
                Log.d("gouqiang", "填入的验证码是---" + yanzhengma);
                yanzhengma = et_mCode.getText().toString();
                if (TextUtils.isEmpty(yanzhengma)) {
                    Toast.makeText(mActivity, "验证码不能为空", Toast.LENGTH_LONG).show();
                } else {
                    yanzhengma_dialog.dialogDismiss();
                    // This request goes through xUtils rather than ClientApi, so its reply reaches
                    // the anonymous callback below and never reaches onComplete.
                    org.xutils.http.RequestParams requestPara = new org.xutils.http.RequestParams(ClientApi.new_Sendcode);
                    requestPara.addBodyParameter("mobile", num);
                    requestPara.addBodyParameter("type", "2");
                    requestPara.addBodyParameter("code", yanzhengma);

                    x.http().post(requestPara, new Callback.CommonCallback<String>() {
                        Long time;

                        @Override
                        public void onSuccess(String result) {
                            yanzhengma_dialog.dialogDismiss();
                            Log.d("yanzhengma：", ClientApi.new_Sendcode + result);
                            try {
                                // The reply must be JSON with an err_msg key. Whatever that text
                                // says is shown, for success and failure alike. A non-JSON body or
                                // a missing key throws JSONException, which is only printed, so no
                                // toast appears.
                                String err_msg = new JSONObject(result).getString("err_msg");

                                Toast.makeText(mActivity, err_msg, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // A failed request only shows a toast. The countdown started on
                            // confirm keeps running, so send_again stays locked until it ends.
                            Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_LONG).show();
                            Log.d("yanzhengma：", "失败");
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            }
        });
    }


    /**
     * Each call builds a new 60-second timer that ticks once a second. Meanwhile send_again is
     * disabled and its click listener is removed.
     */
    private void setCountDownTimer() {
        send_again.setEnabled(false);
        myCountDownTime = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long secondsLeft = millisUntilFinished / 1000;
                if (secondsLeft > 0) {
                    // millisUntilFinished/1000 is at most 60 here, so % 61 leaves it unchanged.
                    // For example, 45300 ms gives 45, which is shown as 45 followed by the unit
                    // string.
                    long shownSeconds = secondsLeft % 61;
                    send_again.setText(shownSeconds + getString(R.string.milliseond));
                    send_again.setOnClickListener(null);
                }

            }

            @Override
            public void onFinish() {
                // The button is re-enabled, its label is reset and viewOnClickListener is
                // reattached, which allows a new request.
                send_again.setEnabled(true);
                send_again.setText(getString(R.string.send_again));
                send_again.setOnClickListener(viewOnClickListener);
            }
        };
        myCountDownTime.start();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onComplete(String reponse, int reqindex) {

        // Replies are told apart by the request index given to ClientApi. Indexes not listed here
        // are ignored and leave any progress dialog open.
        switch (reqindex) {
            case ClientApi.SendCode_num://发送短信

                AppUtils.dismissProgress();
                GetData(reponse);
                break;
            case ClientApi.CodeVerify_num://核对短信验证码

                AppUtils.dismissProgress();
                HashMap<String, String> registcheckcoderesult = ParseJsonUtil.parseRegistsendcoderesult(reponse);
                String send_result1 = registcheckcoderesult.get("err_code");
                // An err_code of "0" means the SMS code was accepted. Any other value only shows
                // the server message and keeps the user on this screen.
                if (send_result1.equals("0")) {
                    AppUtils.ShowToast(this, registcheckcoderesult.get("message"));
                    // The verified code is saved under "verif_code" before moving on, and this
                    // activity finishes so Back does not return to it.
                    SharedPreferencesUtil.getInstance(this).add("verif_code", "" + code);
                    ActivityJumpManager.toRegisteredAccountActivity(this, Phone);
                    finish();

                } else {

                    AppUtils.ShowToast(this, registcheckcoderesult.get("message"));
                }
                break;
        }
    }

    /**
     * Handles the reply to a send-code request. A result of "0" only shows the message. Any other
     * result also ends the countdown at once, so the user can try again without waiting.
     */
    private void GetData(String reponse) {
        AppUtils.printLog_e("", "验证码是---" + reponse);
        Log.d("ce","返回的参数"+reponse);
        HashMap<String, String> registsendcoderesult = ParseJsonUtil.parseRegistsendcoderesult(reponse);
        String send_result = registsendcoderesult.get("err_code");
        if (send_result.equals("0")) {
            AppUtils.ShowToast(this, registsendcoderesult.get("message"));
        } else {
            // This is skipped if no timer has ever been created; in that case the button was never
            // locked and needs no reset.
            if (myCountDownTime != null) {
                myCountDownTime.cancel();
                send_again.setEnabled(true);
                send_again.setText(getString(R.string.send_again));
                send_again.setOnClickListener(viewOnClickListener);
            }

            AppUtils.ShowToast(this, registsendcoderesult.get("message"));
        }
    }



    @Override
    public void onError(Exception e, int i) {
        AppUtils.dismissProgress();
        if (e instanceof NetWorkException) {
            AppUtils.ShowToast(this, getString(R.string.not_network));
        } else {
            AppUtils.ShowToast(this, getString(R.string.link_fall));
        }
    }
}
