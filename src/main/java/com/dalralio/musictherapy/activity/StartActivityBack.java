/*
 * Acts as a splash screen that, on first use, sends the user to a separate privacy screen and
 * closes. Returning users wait 2.5 seconds and are then logged in with their saved phone and
 * password, going to the main screen or the login screen. When launched again from the launcher
 * while the task already holds other screens, it calls finish.
 */
package com.dalralio.musictherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;

import constants.Constants;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.start2)
public class StartActivityBack extends BaseActivity {

	private final String TAG = "StartActivity";
	private Handler handler = null;
	private Runnable runnable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		super.onCreate(savedInstanceState);
		// A launcher start that is not the task root means the app is already running underneath,
		// so this extra splash is finished.
		if (!isTaskRoot()) { // 判断当前activity是不是所在任务栈的根
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& Intent.ACTION_MAIN.equals(action)) {
				finish();
			}
		}
		// On first use no timer is posted; the privacy screen replaces this one.
		if (!Constants.IS_SPU_NOT_FIRST(this)) {// 用户第一次使用app
			ActivityJumpManager.toPrivilegePrivacyActivity(this);
			finish();
		} else {
			if (handler == null) {
				handler = new Handler();
			}
			runnable = new Runnable() {
				@Override
				public void run() {
					// start actions here
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Checked again after the delay; if the flag has been cleared, no
							// login is attempted.
							if (Constants
									.IS_SPU_NOT_FIRST(StartActivityBack.this)) {

								String phone = Constants
										.GET_SPU_PHONE(StartActivityBack.this);
								String password = Constants
										.GET_SPU_PASSWORD(StartActivityBack.this);

								MyApplication
										.getInstance()
										.RequestVipLogin(
												StartActivityBack.this,
												phone,
												password,
												new MyApplication.LoginCallBack() {
													@Override
													public void loginSuccess() {
														toMainAc();
													}

													@Override
													public void loginFail(
															String msg) {
														toLoginActivity();
													}
												});
							}
						}
					});
				}
			};

			// The delayed login waits 2.5 seconds and is removed in onDestroy if the screen goes
			// away first.
			handler.postDelayed(runnable, 2500);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}

	private void toLoginActivity() {
		ActivityJumpManager.toLoginActivity(this, 0);
		finish();
	}

	private void toMainAc() {
		Intent intent = new Intent(StartActivityBack.this, MainActivity.class);
		// Reuses a MainActivity already in the task and closes the screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}
