/*
 * Drives account registration: it collects nickname, phone, SMS code, password, an optional
 * birthday, sex and an optional invite code, and sends two kinds of xUtils POST. Requesting a code
 * runs SendCode, then parseResultData, then setCountDownTimer, which locks the resend button for
 * sixty seconds. onDestroy cancels that timer. Registering runs ToRegistered, which checks the
 * fields in a fixed order before posting and closes the screen only when the parsed reply has
 * status code 200. Each request shows a progress indicator before posting and hides it in
 * onFinished.
 */
package com.dalralio.musictherapy.activity;

import Bean.Base_Entity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.dialog.RxDialogChooseSex;
import com.dalralio.musictherapy.utils.StringUtils;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.view.RxToast;
import com.vondear.rxui.view.dialog.RxDialogWheelYearMonthDay;

import constants.Constants;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.registered_account)
public class RegisteredAccountActivity extends BaseActivity {

    @ViewInject(R.id.relativeLayout_back)
    private RelativeLayout relativeLayout_back;
    @ViewInject(R.id.textview_send_again)
    private TextView textview_send_again;
    @ViewInject(R.id.textview_sex)
    private TextView textview_sex;
    @ViewInject(R.id.textview_birthday)
    private TextView textview_birthday;
    @ViewInject(R.id.edittext_user)
    private EditText edittext_user;
    @ViewInject(R.id.edittext_phone)
    private EditText edittext_phone;
    @ViewInject(R.id.edittext_verification_code)
    private EditText edittext_verification_code;
    @ViewInject(R.id.edittext_password)
    private EditText edittext_password;
    @ViewInject(R.id.ed_yaoqing_code)
    private EditText ed_yaoqing_code;

    /**
     * Sent as the "sex" parameter: 1 when 男 is chosen, 2 when 女 is chosen. It stays 1 if the user
     * never opens the dialog.
     */
    private int sex = 1;  //性别

    /**
     * Null until the first successful code send; kept as a field so onDestroy can stop it.
     */
    private CountDownTimer myCountDownTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later onTick and onFinish calls, which would otherwise keep updating
        // the views of a destroyed activity.
        if(myCountDownTime != null) {
            myCountDownTime.cancel();
        }
    }

    private void initView() {
        edittext_phone.setText(StringUtils.getStringValueEx(getIntent().getStringExtra("phone")));
        relativeLayout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisteredAccountActivity.this.finish();
            }
        });

        textview_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel dialog is given a year range from 1994 to 2017.
                final RxDialogWheelYearMonthDay RxWheelDate = new RxDialogWheelYearMonthDay(RegisteredAccountActivity.this, 1994, 2017);
                // The day checkbox is hidden, so the user cannot toggle it; the branch below
                // depends on whatever checked state the dialog starts with.
                RxWheelDate.getCheckBoxDay().setVisibility(View.INVISIBLE);
                RxWheelDate.getSureView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When checked the text is year-month-day; otherwise it is year-month
                        // followed by a trailing hyphen with no day. Either text is sent unchanged
                        // as "birthday".
                        if (RxWheelDate.getCheckBoxDay().isChecked())
                            textview_birthday.setText(RxWheelDate.getSelectorYear() + "-" + RxWheelDate.getSelectorMonth() + "-" + RxWheelDate.getSelectorDay());
                        else
                            textview_birthday.setText(RxWheelDate.getSelectorYear() + "-" + RxWheelDate.getSelectorMonth() + "-");
                        RxWheelDate.cancel();
                    }
                });
                RxWheelDate.getCancleView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RxWheelDate.cancel();
                    }
                });
                RxWheelDate.show();
            }
        });

        // The resend button gets the shared listener field rather than a new one, so
        // setCountDownTimer can detach it and reattach the same object later.
        textview_send_again.setOnClickListener(viewOnClickListener);
    }

    /**
     * Acts only for the resend button's id. A phone that is empty after trimming shows a toast and
     * sends no request.
     */
    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == textview_send_again.getId()) {
                String phone = edittext_phone.getText().toString().trim();
                if (RxDataTool.isNullString(phone)) {
                    RxToast.error(RegisteredAccountActivity.this, "手机号码不能为空!", Toast.LENGTH_SHORT, true).show();
                    return;
                }

                SendCode(phone);
            }
        }
    };

    /**
     * xUtils wires this method to clicks on the sex field.
     */
    @Event(value = R.id.textview_sex, type = View.OnClickListener.class)
    private void onSexClicked(View v) {
        final RxDialogChooseSex dialogChooseSex = new RxDialogChooseSex(this);
        dialogChooseSex.getWomanView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogChooseSex.cancel();
                textview_sex.setText("女");
                // Updating the label and the value together keeps what is shown equal to what is
                // posted.
                sex = 2;
            }
        });

        dialogChooseSex.getManView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogChooseSex.cancel();
                textview_sex.setText("男");
                sex = 1;
            }
        });
        dialogChooseSex.show();
    }

    /**
     * xUtils wires the finish button to this method.
     */
    @Event(value = R.id.relativeLayout_finish, type = View.OnClickListener.class)
    private void onFinishClicked(View v) {
        ToRegistered();
    }

    /**
     * Checks nickname, phone, code, password and password length in that order. The first failure
     * shows its toast and returns before any request. Birthday and invite code are optional and
     * become "" when RxDataTool.isNullString says they are empty.
     */
    private void ToRegistered() {
        String nick = edittext_user.getText().toString().trim();
        String phone = edittext_phone.getText().toString().trim();
        String smsCode = edittext_verification_code.getText().toString().trim();
        String pwd  = edittext_password.getText().toString().trim();
        String birthday  = textview_birthday.getText().toString().trim();
        if (RxDataTool.isNullString(birthday)) {
            birthday = "";
        }

        String inviteCode  = ed_yaoqing_code.getText().toString().trim();
        if (RxDataTool.isNullString(inviteCode)) {
            inviteCode = "";
        }

        if (StringUtils.isNull(nick)){
            RxToast.error(this, getString(R.string.nickname), Toast.LENGTH_SHORT, true).show();
            return;
        }
        if (StringUtils.isNull(phone)){
            RxToast.error(this, "请输入手机号码", Toast.LENGTH_SHORT, true).show();
            return;
        }
        if (StringUtils.isNull(smsCode)){
            RxToast.error(this, "验证码不能为空", Toast.LENGTH_SHORT, true).show();
            return;
        }
        if (StringUtils.isNull(pwd)){
            RxToast.error(this, getString(R.string.et_input_paw), Toast.LENGTH_SHORT, true).show();
            return;
        }

        // Length is counted after trimming. For example, "  abc12  " trims to five characters and
        // is rejected with psw_tip.
        if (pwd.length() < 6){
            RxToast.error(this, getString(R.string.psw_tip), Toast.LENGTH_SHORT, true).show();
            return;
        }

        RequestParams jsonParams = new RequestParams(Constants.BASE_URL + Constants.VIP_REG);
        jsonParams.addBodyParameter("mobile", phone);
        jsonParams.addBodyParameter("smsYzm", smsCode);
        jsonParams.addBodyParameter("nick", nick);
        jsonParams.addBodyParameter("password", pwd);
        jsonParams.addBodyParameter("sex", sex);
        jsonParams.addBodyParameter("birthday", birthday);
        jsonParams.addBodyParameter("invitecode", inviteCode);

        // The matching hideProgress is in onFinished, which xUtils calls after success, error or
        // cancellation.
        showProgress();
        x.http().post(jsonParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A reply that cannot be parsed leaves base_entity null. The null check below then
                // reports it as a failed registration.
                Gson objG = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                Base_Entity base_entity = null;
                try {
                    base_entity = objG.fromJson(s, Base_Entity.class);
                } catch (Exception e) {

                }

                if (base_entity == null) {
                    RxToast.error(RegisteredAccountActivity.this, "注册失败!", Toast.LENGTH_SHORT, true).show();
                    return;
                }

                // Only status code 200 counts as success. Otherwise the server message is shown;
                // string concatenation turns a null message into the text "null".
                if (base_entity.getStatusCode() != 200) {
                    RxToast.error(RegisteredAccountActivity.this, base_entity.getMessage() + "", Toast.LENGTH_SHORT, true).show();
                    return;
                }

                RxToast.success(RegisteredAccountActivity.this, "注册成功!", Toast.LENGTH_SHORT, true).show();

                // The activity closes only on success, so the form stays filled after any failure
                // and the user can retry.
                finish();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable instanceof HttpException) {
                    HttpException httpEx = (HttpException) throwable;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                RxToast.error(RegisteredAccountActivity.this, "网络错误!", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
                // A cancelled request is reported the same way as a failed registration.
                RxToast.error(RegisteredAccountActivity.this, "注册失败!", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }

    private void SendCode(String phone) {
        // The SMS request sends the phone together with the fixed value "2" as "type".
        RequestParams jsonParams = new RequestParams(Constants.BASE_URL + Constants.ETC_SEND_SMS);
        jsonParams.addBodyParameter("mobile", phone);
        jsonParams.addBodyParameter("type", "2");

        showProgress();
        x.http().post(jsonParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                Gson objG = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                Base_Entity base_entity = null;
                try {
                    base_entity = objG.fromJson(s, Base_Entity.class);
                } catch (Exception e) {

                }

                // Every outcome ends in parseResultData. Error and cancel pass null, so they give
                // the same "send failed" toast as an unparseable reply.
                parseResultData(base_entity);

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable instanceof HttpException) {
                    HttpException httpEx = (HttpException) throwable;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }

                parseResultData(null);
            }

            @Override
            public void onCancelled(CancelledException e) {
                parseResultData(null);
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });

    }

    /**
     * Decides the result of sending a code: null shows a failure toast, and a status other than
     * 200 shows the server message followed by "!". Only a 200 shows the success toast and starts
     * the resend countdown, so a failed send leaves the button free to retry.
     */
    private void parseResultData(Base_Entity base_entity) {
        if (base_entity == null) {
            RxToast.error(RegisteredAccountActivity.this, "验证码发送失败!", Toast.LENGTH_SHORT, true).show();
            return;
        }

        if (base_entity.getStatusCode() != 200) {
            RxToast.error(RegisteredAccountActivity.this, base_entity.getMessage() + "!", Toast.LENGTH_SHORT, true).show();
            return;
        }

        RxToast.success(RegisteredAccountActivity.this, "验证码发送成功!", Toast.LENGTH_SHORT, true).show();
        setCountDownTimer();
    }

    private void setCountDownTimer() {
        // Disabling the button stops repeated taps from requesting more codes while the countdown
        // runs.
        textview_send_again.setEnabled(false);
        // Runs for 60000 ms in total and ticks every 1000 ms.
        myCountDownTime = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Skips ticks with less than one whole second left, so the label never shows 0.
                if (millisUntilFinished / 1000 > 0) {
                    // For example, 59400 ms left gives 59 seconds. Remaining time never exceeds
                    // 60000 ms, so the %61 leaves the value unchanged.
                    long timeNum = millisUntilFinished / 1000%61;
                    textview_send_again.setText(timeNum + getString(R.string.milliseond));
                    // The listener is removed on top of disabling the button; onFinish puts back
                    // the same viewOnClickListener field.
                    textview_send_again.setOnClickListener(null);
                }
            }

            @Override
            public void onFinish() {
                // Re-enables the button, restores the resend label and reattaches the listener, so
                // the user can request another code.
                textview_send_again.setEnabled(true);
                textview_send_again.setText(getString(R.string.send_again));
                textview_send_again.setOnClickListener(viewOnClickListener);
            }
        };
        myCountDownTime.start();
    }

}
