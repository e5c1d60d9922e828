/*
 * Binds a phone number and a new password to the logged-in user through three server requests
 * chained in onComplete. SendCode asks for an SMS code and starts a 60-second resend lock. The
 * next button runs checkInfo and then CodeVerify, and a reply containing "SUCCESS" leads to
 * binding, which posts uid, phone and password. Replies are told apart by their ClientApi request
 * index, and the Phone, code and password fields carry the checked input into the later requests.
 * After a successful bind it stores the phone in the cached UserInfo, sets resultCode_ok and
 * finishes.
 */
package com.dalralio.musictherapy.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.SimpleReturn;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.TopBarView;

/**
 * 手机绑定
 */
public class PhoneBindActivity extends BaseActivity implements HttpEventListener {
	private TopBarView top_bar;// 标题插件透层
	private EditText ed_phone;
	private EditText ed_verification_code, ed_pwd, ed_pwd_agin;
	private TextView send_again;
	private TextView next;
	private CountDownTimer myCountDownTime;
	private String Phone;
	private String code,password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebind_activity);

		initview();
	}

	/**
	 * 初始化视图控件
	 */
	private void initview() {
		ed_verification_code = (EditText) findViewById(R.id.ed_verification_code);
		send_again = (TextView) findViewById(R.id.send_again);
		top_bar = (TopBarView) findViewById(R.id.top_bar);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		next = (TextView) findViewById(R.id.next);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		ed_pwd_agin = (EditText) findViewById(R.id.ed_pwd_agin);
		top_bar.setTitle(getString(R.string.top_phonebind));
		top_bar.getIv_left().setVisibility(View.VISIBLE);
		top_bar.getIv_left().setOnClickListener(viewOnClickListener);
		next.setOnClickListener(viewOnClickListener);
		send_again.setOnClickListener(viewOnClickListener);
	}

	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The back icon belongs to TopBarView, so it is matched by comparing ids before the
			// switch on this layout's ids.
			if (view.getId() == top_bar.getIv_left().getId()) {
				finishActivity();
			} else {
				switch (view.getId()) {
				case R.id.send_again:
					// Phone is read again in checkInfo, so the number that gets verified is
					// whatever the field holds when next is pressed.
					Phone = ed_phone.getText().toString().trim();
					SendCode(Phone);
					break;
				case R.id.next:
					if (checkInfo())
						CodeVerify(code,Phone);
					break;

				default:
					break;
				}
			}
		}
	};

	@Override
	public void onComplete(String reponse, int reqindex) {
		switch (reqindex) {

		case ClientApi.SendCode_num:
			// Closes the dialog opened by SendCode.
			AppUtils.dismissProgress();
			AppUtils.printLog_e("", "验证码是---" + reponse);
			SimpleReturn sr = ParseJsonUtil.parseSimpleReturn(reponse);
			if (sr.isSuccess()) {
				AppUtils.ShowToast(this, getString(R.string.code_ok));
			} else {
				// On a failed send the countdown is stopped and the button restored, so the user
				// can ask for a new code straight away.
				if (myCountDownTime != null) {
					myCountDownTime.cancel();
					send_again.setEnabled(true);
					send_again.setText(getString(R.string.send_again));
					send_again.setOnClickListener(viewOnClickListener);
				}
				AppUtils.ShowToast(this, getString(R.string.sendcode_error));
			}

			break;
		case ClientApi.CodeVerify_num:
			// The verify reply is tested by substring, not parsed. On success the progress dialog
			// stays open through the bind request and is closed by the UserBindInfo reply.
			if (reponse.contains("SUCCESS")) {
				binding();
			} else {
				AppUtils.dismissProgress();
				AppUtils.ShowToast(this, getString(R.string.verification_error));
			}

			break;

		case ClientApi.UserBindInfo_num:  //手机号绑定请求
			AppUtils.dismissProgress();
			SimpleReturn simpleReturn = ParseJsonUtil.parseSimpleReturn(reponse);
			if(simpleReturn.isSuccess()){
				Toast.makeText(PhoneBindActivity.this, R.string.binding_success, Toast.LENGTH_SHORT).show();
				MyApplication.getInstance().getUserInfo().setPhone_num(Phone);
				setResult(ActivityJumpManager.resultCode_ok);
				finishActivity();
			}else{
				AppUtils.dismissProgress();
				String fallStr = simpleReturn.getFallReason();
				// Falls back to the generic bind-failure text when the server gives no reason.
				if(StringUtils.isNull(fallStr))
				 fallStr =getString(R.string.binding_fail);
				Toast.makeText(PhoneBindActivity.this, fallStr, Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
	}

	@Override
	public void onError(Exception exception, int reqindex) {
		AppUtils.dismissProgress();
		if (exception instanceof NetWorkException) {
			AppUtils.ShowToast(this, getString(R.string.not_network));
		} else {
			AppUtils.ShowToast(this, getString(R.string.link_fall));
		}
	}

	@Override
	public void onCancel() {

	}

	/***
	 * 设置验证码倒计时
	 */
	private void setCountDownTimer() {
		send_again.setEnabled(false);
		// 60,000 ms in total with a tick each 1,000 ms, so the label counts down about one second
		// at a time.
		myCountDownTime = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				long secondsLeft = millisUntilFinished / 1000;
				if (secondsLeft > 0) {
					// The remaining seconds never exceed 60, so % 61 leaves them unchanged; for
					// example, 59 stays 59.
					secondsLeft = secondsLeft % (61);
					send_again.setText(secondsLeft + getString(R.string.milliseond));
					// The click listener is removed on each tick and is put back only by onFinish
					// or by a failed send.
					send_again.setOnClickListener(null);
				}
			}

			@Override
			public void onFinish() {
				send_again.setEnabled(true);
				send_again.setText(getString(R.string.send_again));
				send_again.setOnClickListener(viewOnClickListener);
			}
		};
		myCountDownTime.start();
	}

	/**
	 * 验证&获取相关参数
	 */
	private boolean checkInfo() {
		// Checks run in order and stop at the first failure, which shows its toast and returns
		// false. The phone is not checked here, and the code is not trimmed, unlike the other
		// fields.
		Phone = ed_phone.getText().toString().trim();
		code = ed_verification_code.getText().toString();
		String pwd = ed_pwd.getText().toString().trim();
		String pwd_agin = ed_pwd_agin.getText().toString().trim();
		boolean isValid = false;
		if (StringUtils.isNull(code)) {
			AppUtils.ShowToast(this, getString(R.string.input_verification_code));
		} else if (StringUtils.isNull(pwd)) {
			AppUtils.ShowToast(this, getString(R.string.et_input_paw));
		} else if (StringUtils.isNull(pwd_agin)) {
			AppUtils.ShowToast(this, getString(R.string.register_input_pwd_again));
		} else if (pwd.length() < 6) {
			AppUtils.ShowToast(this, getString(R.string.psw_tip));
		} else if (!pwd.equals(pwd_agin)) {
			AppUtils.ShowToast(this, getString(R.string.input_pwd_different));
		} else {
			isValid = true;
			// password is set only when every check passes, so binding always sends a checked
			// value.
			password = pwd;
		}

		return isValid;
	}

	/**
	 * 验证码验证
	 */
	private void CodeVerify(String code, String Tel) {
		AppUtils.showProgress(this, getResources().getString(R.string.wait));
		RequestParams rps = new RequestParams();
		rps.put("contact", Tel);
		rps.put("code", code);
		String url = ClientApi.Geturl("codeverify");
		ClientApi.httpPostRequest(url, ClientApi.CodeVerify_num, rps, this);
	}

	/**
	 * 发送验证码
	 * 
	 * @param num
	 *            手机号码
	 */
	private void SendCode(String num) {
		// An empty number and a badly formed number each show their own toast and send nothing.
		if (StringUtils.isNull(num))
			AppUtils.ShowToast(this, getString(R.string.seek_pwd_tips));
		else if (!AppUtils.isMobile(num)) {
			Toast.makeText(this, R.string.seek_pwd_tips3, Toast.LENGTH_SHORT).show();
		} else {
			// The countdown starts before the request is sent, so the resend button is locked
			// while the request is in flight.
			setCountDownTimer();
			AppUtils.showProgress(this, getResources().getString(R.string.wait));
			RequestParams rps = new RequestParams();
			rps.put("contact", num);
			rps.put("type", 0);
			String url = ClientApi.Geturl("sendcode");
			ClientApi.httpPostRequest(url, ClientApi.SendCode_num, rps, this);
		}

	}

	/**
	 * 绑定
	 */
	private void binding() {
		String url = ClientApi.Geturl("userBindInfo");
		RequestParams params = new RequestParams();
		params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
		params.put("type", "1");
		params.put("mobile", Phone);
		params.put("password", password);
		ClientApi.httpPostRequest(url, ClientApi.UserBindInfo_num, params, this);
	}

}
