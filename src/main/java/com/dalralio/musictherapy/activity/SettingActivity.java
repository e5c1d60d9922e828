/*
 * Shows the settings screen: a top-bar back arrow and five text rows, all handled by one click
 * listener. Clearing the cache and logging out each go through a confirm dialog kept in myDialog.
 * The About row opens its screen directly. Feedback and password change open only for a logged-in
 * user and otherwise send the user to login. Logging out clears the app-wide user state and saved
 * login settings, broadcasts the change with the previous uid, and closes the screen.
 */
package com.dalralio.musictherapy.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.AppConst;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.UserInfo;
import com.dalralio.musictherapy.utils.DialogUtil;
import com.dalralio.musictherapy.utils.FileUtils;
import com.dalralio.musictherapy.utils.SharedPreferencesUtil;
import com.dalralio.musictherapy.widget.TopBarView;

public class SettingActivity extends BaseActivity implements OnClickListener {
	private TextView tv_about,tv_suggestion,tv_psw,tv_clear,login_out;
	private TopBarView top_view;
	private ImageView iv_top_left;
	/**
	 * The confirm dialog now on screen. Each show method dismisses the previous one before
	 * replacing it, and that dialog's buttons dismiss it through this field, so the field must
	 * point at the dialog being shown.
	 */
	private Dialog myDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		
		initview();
	}

	/**
	 * Needs setContentView to have run first, because every findViewById here looks up views in
	 * setting_activity.
	 */
	private void initview() {
		top_view = (TopBarView) findViewById(R.id.top_view);
		top_view.setTitle(getString(R.string.top_setting));
		iv_top_left = top_view.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(this);
		
		login_out = (TextView) findViewById(R.id.login_out);
		
		tv_about = (TextView) findViewById(R.id.tv_about);
		tv_psw = (TextView) findViewById(R.id.tv_psw);
		tv_suggestion = (TextView) findViewById(R.id.tv_suggestion);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		
		tv_clear.setOnClickListener(this);
		tv_psw.setOnClickListener(this);
		tv_suggestion.setOnClickListener(this);
		tv_about.setOnClickListener(this);
		login_out.setOnClickListener(this);
		
		// Hides the logout row when nobody is logged in, so the login_out branch of onClick is
		// only reached by a logged-in user.
		if(!MyApplication.getInstance().getIsLogin())
			login_out.setVisibility(View.GONE);
	}

	/**
	 * The back key is handled on its press (ACTION_DOWN) with the same slide animation as the
	 * top-bar arrow. Returning true consumes the event, so the default back handling does not also
	 * run.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				return true;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Each branch matches the clicked view's id against one field's id. The branches are chained
	 * with else-if, so at most one action runs per click.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == tv_clear.getId()) {
			showclearDailog();
		}else if (v.getId() == iv_top_left.getId()) {
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
		}else if(v.getId() == login_out.getId()){
			showOutLoginDailog();
		}else if(v.getId() == tv_about.getId()){
			ActivityJumpManager.toAboutUs(this);
		}
		else if(v.getId() == tv_suggestion.getId()){
			if(MyApplication.getInstance().getIsLogin())
				ActivityJumpManager.toFeedbackActivity(this);
			else 
				ActivityJumpManager.toLoginActivity(this, ActivityJumpManager.requestCode_to_login);
		}else if(v.getId() == tv_psw.getId()){
			if(MyApplication.getInstance().getIsLogin())
				ActivityJumpManager.toSeekPasswordActivity(this, SeekPasswordActivity.pwd_formset);
			else 
				ActivityJumpManager.toLoginActivity(this, ActivityJumpManager.requestCode_to_login);
		}
	}
	/**
	 * Inflates the shared dialog_tv layout with the clear-cache tip. Confirm dismisses the dialog
	 * and then calls clear(), and cancel only dismisses it.
	 */
	private void showclearDailog() {
		if(myDialog!=null){
			myDialog.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_tishi);
		tv.setText(getString(R.string.l_clear_tip));
		myDialog = DialogUtil.createOkCancleDialog2(view, SettingActivity.this, getString(R.string.l_tip), new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				clear();
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}

	/**
	 * Deletes AppConst.cacheDir and shows the success toast only when DeleteFolder returns true;
	 * on false nothing is shown.
	 */
	protected void clear() {
		boolean b = FileUtils.DeleteFolder(AppConst.cacheDir);
		if(b){
			Toast.makeText(this, getString(R.string.l_clear_ok), Toast.LENGTH_SHORT).show();
		}
	}
	private void showOutLoginDailog() {
		if(myDialog!=null){
			myDialog.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_tishi);
		tv.setText(getString(R.string.l_login_out_tip));
		myDialog = DialogUtil.createOkCancleDialog2(view, SettingActivity.this, getString(R.string.l_tip), new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				outLogin();
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}

	private void outLogin() {
		// The old uid must be read before setUserInfo replaces the user with an empty UserInfo,
		// because it is sent in the broadcast below as outLoginUid.
		String oldUid = MyApplication.getInstance().getUserInfo().getUid();

		MyApplication.getInstance().setUserInfo(new UserInfo());
		MyApplication.getInstance().setIsLogin(false);
		// Turns off remembered credentials and blanks the saved account and password strings.
		BaseLoginActivity.setRemberPwd(this, false, "", "");
		SharedPreferencesUtil.getInstance(this).add("autoLoginType", "4");

		// Sent after the app state is reset, so receivers of musictherapy_LoginAction with
		// loginflag false already see the user as logged out.
		Intent intent = new Intent("musictherapy_LoginAction");
		intent.putExtra("loginflag", false);
		intent.putExtra("outLoginUid", oldUid);

		sendBroadcast(intent);
		finish();
	}
}
