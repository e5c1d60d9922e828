/*
 * Shows the splash screen and decides where the user goes next. On first use, when the preference
 * flag is not set, it shows a privacy dialog that cannot be cancelled, and agreeing opens the
 * introduction screen. Returning users wait 2.5 seconds, then the saved phone and password are
 * sent to the VIP login, which opens the main screen on success or the login screen on failure.
 * onDestroy removes the pending runnable so leaving early stops the delayed login.
 */
package com.dalralio.musictherapy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.dialog.CustomPrivacyDialog;

import constants.Constants;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.start2)
public class StartActivity extends BaseActivity {

	private final String TAG = "StartActivity";
	private Handler handler = null;
	private Runnable runnable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is added, so it comes ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		super.onCreate(savedInstanceState);
		if (!Constants.IS_SPU_NOT_FIRST(this)) {// 用户第一次使用app
			showPrivacyDailog();
		} else {
			if (handler == null) {
				handler = new Handler();
			}
			// Kept in a field so that onDestroy can remove it if the screen closes before the
			// delay ends.
			runnable = new Runnable() {
				@Override
				public void run() {
					// start actions here
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The flag is checked again when the delay ends; if it has been
							// cleared by then, nothing happens and the splash stays.
							if (Constants.IS_SPU_NOT_FIRST(StartActivity.this)) {
								String phone = Constants
										.GET_SPU_PHONE(StartActivity.this);
								String password = Constants
										.GET_SPU_PASSWORD(StartActivity.this);
								MyApplication.getInstance().RequestVipLogin(
										StartActivity.this, phone, password,
										new MyApplication.LoginCallBack() {
											@Override
											public void loginSuccess() {
												toMainAc();
											}

											@Override
											public void loginFail(String msg) {
												toLoginActivity();
											}
										});
							}
						}
					});
				}
			};

			handler.postDelayed(runnable, 2500);
		}
	}

	/**
	 * 用户协议和隐私政策
	 */
	private void showPrivacyDailog() {
		CustomPrivacyDialog.Builder builder = new CustomPrivacyDialog.Builder(
				this);
		builder.setTitle("用户协议和隐私政策提示");
		String messageText = "欢迎您使用音乐治疗师APP，请您充分阅读并理解《用户协议》和《隐私政策》：\r\n"
				+ "1、我们申请使用存储权限，用于存放离线音乐及APP缓存文件，保证音乐治疗师的正常运行。\r\n"
				+ "2、我们会努力采取各种安全技术保护您的个人信息、未经您同意，我们不会从第三方获取、共享或对外提供您的信息。\r\n";
		builder.setMessage(messageText);
		// Agreeing dismisses the dialog, opens the introduction and finishes the splash.
		builder.hideCancelButton();
		builder.setPositiveButton("同意并继续",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int i) {
						dialogInterface.dismiss();
						ActivityJumpManager.toIntroduceActivity(StartActivity.this);
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// Both links open their page in the in-app web screen and leave the dialog open.
		builder.setYongHuXieYiView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityJumpManager.toMyWebActivity(StartActivity.this,
						"http://musicapp.example/h5/article/read?articleId=fuwu", "用户协议", 0);
			}
		});
		builder.setYinSiZhengCeView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityJumpManager.toMyWebActivity(StartActivity.this,
						"http://musicapp.example/h5/article/read?articleId=yinshi", "隐私政策", 0);
			}
		});
		CustomPrivacyDialog dialog = builder.create();
		builder.setMessageGravity();
		// With cancelable set to false, the back key and outside taps cannot dismiss the dialog.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// runnable is only set on the returning-user path, so after a first-run launch there is
		// nothing to remove.
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}

	private void toLoginActivity() {
		ActivityJumpManager.toLoginActivity(this, 0);
		finish();
	}

	private void toMainAc() {
		Intent intent = new Intent(StartActivity.this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP: if MainActivity is already in the task, the screens above it
		// are closed and that instance receives the intent instead of a new one being made.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}
