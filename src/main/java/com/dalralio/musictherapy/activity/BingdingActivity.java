/*
 * Shows which QQ, WeChat and phone accounts are bound to the signed-in user and lets the user bind
 * or unbind each one. On create it posts a user-info request (index 40), parses the reply into the
 * application's UserInfo, and fills the three rows from the userInfo field. Tapping a row does one
 * of three things. If that account is the login account, a dialog says it cannot be unbound. If it
 * is unbound, QQ runs through QQLoginUtil and a Handler, WeChat through WXLoginUtil and
 * "wx_LoginAction" broadcasts, and phone through an activity started for result. If it is bound, a
 * confirmed unbind follows. Binding and unbinding both post to "userBindInfo" with index 41, and
 * on success they update userInfo and the row.
 */
package com.dalralio.musictherapy.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dalralio.musictherapy.model.UserInfo;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.DialogUtil;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.utils.login.QQLoginUtil;
import com.dalralio.musictherapy.utils.login.WXLoginUtil;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;

public class BingdingActivity extends BaseActivity {
	
	/**
	 * Log tag used only by the debug lines that trace QQ and WeChat authorization.
	 */
	private String TAG = "BingdingActivity";
	private Context context;
	private TopBarView top_bar;
	private ImageView iv_top_left;//返回按钮
	private LinearLayout layout_info;
	private LoadTipView loadView;
	
	/**
	 * Set to QQ_binding or WX_binding just before a third-party login starts. It is read only in
	 * onActivityResult.
	 */
	private int binding_type = 0;
	/**
	 * These codes are also passed to showDialogUnBinding and assigned to
	 * binding_type. They differ from the login-type strings "1"/"2"/"3" and from the server "type"
	 * values "2"/"4"/"1".
	 */
	private final int QQ_binding = 1;//qq绑定或解绑
	private final int WX_binding = 2;
	private final int Phone_binding = 3;
	
	private RelativeLayout rl_qq_binding,rl_wx_binding,rl_phone_binding;
	private TextView tv_qq_info,tv_wx_info,tv_phone_info;
	
	/**
	 * One dialog slot shared by the three dialog methods. Each method dismisses a showing dialog
	 * before replacing it, and each button listener dismisses through this field, so it acts on
	 * whichever dialog was created last.
	 */
	private Dialog popDialog;
	/**
	 * The user record taken from the application in onCreate. Both the row rendering and the click
	 * decisions read it, and the bind and unbind callbacks write to it.
	 */
	private UserInfo userInfo;
	
    private QQLoginUtil qqLoginUtil;
    /**
     * Created in initQQHandler and handed to every new QQLoginUtil. QQ results come back to it as
     * messages rather than callbacks.
     */
    private Handler  mQQLoginHandler;
    /**
     * Keeps the QQ openid from the authorization message (1001) until the profile message (1003)
     * triggers the upload.
     */
    private String qq_openid = "";
    
    private WXLoginUtil wxLoginUtil;
    private LoginBroadcastReceiver wxLoginBroadcastReceiver;
    /**
     * Keeps the WeChat openid from broadcast 1001 until broadcast 1003 uploads it together with
     * the nickname.
     */
    private String wx_openid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding);
		context = this;
		userInfo = MyApplication.getInstance().getUserInfo();
		init();
		// The loading state stays until getUserInfo's callback either hides it or replaces it with
		// an empty message.
		loadView.showLoading();
		getUserInfo();
		// The QQ handler and the WeChat receiver are set up here, before any row can be tapped.
		// The receiver is removed again in onDestroy.
		initQQHandler();
		SetBroadcastReceiver();//微信登录广播
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onDestroy() {
		// The null check and reset keep unregisterReceiver from running for a receiver that was
		// never registered or was already removed.
		if (wxLoginBroadcastReceiver != null) {
			unregisterReceiver(wxLoginBroadcastReceiver);
			wxLoginBroadcastReceiver = null;
		}
		super.onDestroy();
	}
	
	private void init(){
		top_bar = (TopBarView) findViewById(R.id.top_bar);
		top_bar.setTitle(getString(R.string.top_bind));
		iv_top_left = top_bar.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(viewOnClick);
		
		layout_info = (LinearLayout) findViewById(R.id.layout_info);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(layout_info);
		rl_qq_binding = (RelativeLayout) findViewById(R.id.rl_qq_binding);
		rl_wx_binding = (RelativeLayout) findViewById(R.id.rl_wx_binding);
		rl_phone_binding = (RelativeLayout) findViewById(R.id.rl_phone_binding);
		
		tv_qq_info = (TextView) findViewById(R.id.tv_qq_info);
		tv_wx_info = (TextView) findViewById(R.id.tv_wx_info);
		tv_phone_info = (TextView) findViewById(R.id.tv_phone_info);
		
		// All three rows and the back icon share viewOnClick, which dispatches on the view id.
		rl_qq_binding.setOnClickListener(viewOnClick);
		rl_wx_binding.setOnClickListener(viewOnClick);
		rl_phone_binding.setOnClickListener(viewOnClick);
	}
	
	private void getUserInfo(){
		//获取用户信息
		String urlStr = ClientApi.Geturl("userGetInfo");
		RequestParams params = new RequestParams();
		// The uid comes from the userInfo captured in onCreate.
		params.put("uid", userInfo.getUid());
		HttpEventListener eventListener = new HttpEventListener() {
			
			@Override
			public void onError(Exception e, int i) {
				// Any failure leaves the empty message in place of the content. The toast then
				// tells a NetWorkException apart from other errors.
				loadView.showEmpty(getString(R.string.link_fall));
				if (e instanceof NetWorkException) {
					AppUtils.ShowToast(BingdingActivity.this,getString(R.string.not_network));
				}else {
					AppUtils.ShowToast(BingdingActivity.this,getString(R.string.link_fall));
				}
			}
			
			@Override
			public void onComplete(String reponse, int reqindex) {
				UserInfo info = MyApplication.getInstance().getUserInfo();
				// parseUserData writes the server fields into the application's UserInfo and
				// returns only a success flag. The rows are drawn afterwards from the userInfo
				// field.
				SimpleReturn simpleReturn = ParseJsonUtil.parseUserData(reponse, info);
				if(simpleReturn.isSuccess()){
					loadView.hide();
					setBindingInfo();
				}
				else {
					loadView.showEmpty(getString(R.string.get_userinfo_fail));
				}
			}
			
			@Override
			public void onCancel() {
			}
		};
		// Request index 40. This listener never reads reqindex.
		ClientApi.httpPostRequest(urlStr, 40, params, eventListener);
	}
	
	/**
	 * Each row shows "not bound" when its id is null per StringUtils. Otherwise it shows the
	 * nickname (or the phone number) in the main colour. For example, a QQ openid with an empty
	 * nickname shows the binding_yes text. Only the bound branches set a colour, so unbound rows
	 * keep the colour the layout gives them.
	 */
	private void setBindingInfo(){
		String qq_id = userInfo.getQq_openid();
		String wx_id = userInfo.getWx_openid();
		String phone_num = userInfo.getPhone_num();
		String qq_nickName = userInfo.getQq_nickName();
		String wx_nickName = userInfo.getWx_nickName();
		
		if(StringUtils.isNull(qq_id)){
			tv_qq_info.setText(R.string.binding_no);
		}
		else{
			if(StringUtils.isNull(qq_nickName)){
				qq_nickName = getResources().getString(R.string.binding_yes);
			}
			tv_qq_info.setText(qq_nickName);
			tv_qq_info.setTextColor(getResources().getColor(R.color.app_maincolor));			
		}
		
		if(StringUtils.isNull(wx_id)){
			tv_wx_info.setText(R.string.binding_no);
		}
		else{
			if(StringUtils.isNull(wx_nickName)){
				wx_nickName = getResources().getString(R.string.binding_yes);
			}
			tv_wx_info.setText(wx_nickName);
			tv_wx_info.setTextColor(getResources().getColor(R.color.app_maincolor));
		}
		
		if(StringUtils.isNull(phone_num)){
			tv_phone_info.setText(R.string.binding_no);
		}
		else{
			tv_phone_info.setText(phone_num);
			tv_phone_info.setTextColor(getResources().getColor(R.color.app_maincolor));
		}
	}
	
	
	/**
	 * Compares the stored login type with the code of the tapped row. loginType is dereferenced,
	 * so it must be non-null here.
	 */
	private boolean isLoginAcounts(String loginTypeClick){
		String loginType = userInfo.getLoginType();
		if(loginType.equals(loginTypeClick)){
			return true;
		}
		else{
			return false;
		}
	}
	
	//点击事件
	private View.OnClickListener viewOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back icon belongs to the top bar, so it is matched against that view's id before
			// the switch on row ids.
			if(v.getId() == iv_top_left.getId()){//返回
				finishActivity();
			}
			else{
				switch (v.getId()) {
				case R.id.rl_qq_binding:
					// Each row follows the same rule. The login account itself opens the
					// cannot-unbind dialog, an empty id starts binding, and an existing id asks to
					// confirm unbinding.
					if(isLoginAcounts("1")){
						showDialogUnBinding_no();
					}
					else{
						if(StringUtils.isNull(userInfo.getQq_openid())){
							// Recorded before login starts, since the result arrives later through
							// mQQLoginHandler.
							binding_type = QQ_binding;
							// A fresh QQLoginUtil is made on each tap. The handler keeps using
							// this instance in message 1001 to fetch the profile.
							qqLoginUtil = new QQLoginUtil(context, mQQLoginHandler);
							qqLoginUtil.qqLogin();
						}
						else{
							showDialogUnBinding(QQ_binding);
						}
					}
					break;
				case R.id.rl_wx_binding:
					if(isLoginAcounts("2")){
						showDialogUnBinding_no();
					}
					else{
						if(StringUtils.isNull(userInfo.getWx_openid())){
							binding_type = WX_binding;
							// WXLoginUtil is obtained via getInstance. The receiver later reads
							// the access token from this field, so a WeChat broadcast is only
							// processed after this tap has set it.
							wxLoginUtil = WXLoginUtil.getInstance(BingdingActivity.this);
			            	wxLoginUtil.wxLogin();
						}
						else{
							showDialogUnBinding(WX_binding);
						}
					}
					break;
				case R.id.rl_phone_binding:
					if(isLoginAcounts("3")){
						showDialogUnBinding_no();
					}
					else{
						if(StringUtils.isNull(userInfo.getPhone_num())){
							// Request code 30 is the one onActivityResult checks for the
							// phone-binding result.
							ActivityJumpManager.toPhoneBindActivity(context,30);
						}
						else{
							showDialogUnBinding(Phone_binding);
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};
	
	private void initQQHandler(){
		// Created during onCreate, so the Handler is bound to the main looper and its messages run
		// on the UI thread. The codes are 1001 (authorized, openid in obj), 1003 (profile,
		// "nickName" in the data bundle), and 1002 and 1004 (failures).
		mQQLoginHandler =  new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what==1001){//QQ授权成功
					qq_openid = (String)msg.obj;
					AppUtils.printLog_d(TAG, "BBB:qq授权成功——获取qq用户信息——qq_openid:"+qq_openid);
					// Asks the same QQLoginUtil for the user profile. That answer returns here as
					// 1003 or 1004.
					qqLoginUtil.getqqUserInfo();
				}else if(msg.what==1002){//QQ授权失败
					AppUtils.ShowToast(BingdingActivity.this, getString(R.string.binding_fail));
				}else if(msg.what==1003){//QQ获取用户信息成功
					Bundle bundle = msg.getData();
					String nickname = "";
					if(bundle != null){
						nickname = bundle.getString("nickName");
						AppUtils.printLog_d(TAG, "BBB:qq更新绑定信息——2");
						// Uploads the openid saved on 1001 together with the nickname just
						// received.
						updateBindingInfo(QQ_binding,qq_openid,nickname);
					}
					else{
						AppUtils.ShowToast(BingdingActivity.this, getString(R.string.binding_fail));
					}
				}else if(msg.what==1004){
					AppUtils.ShowToast(BingdingActivity.this, getString(R.string.binding_fail));
				}
			}
		};
	}
	
	//微信登录---------------------------------------
		private class LoginBroadcastReceiver extends BroadcastReceiver{//广播接收器
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            // Only "wx_LoginAction" is registered, so this check matches the filter set in
	            // SetBroadcastReceiver.
	            if(intent.getAction().equals("wx_LoginAction")){//监听微信授权广播
                  // A missing visitFlag defaults to 1002 and is therefore handled as a login
                  // failure.
                  int what = intent.getIntExtra("visitFlag", 1002);
                  if(what == 1001){//微信登录成功
                  	wx_openid = intent.getStringExtra("openId");
                  	// The profile request needs both the openid from the intent and the token held
                  	// by wxLoginUtil. If either is empty, binding stops with a failure toast.
                  	if(StringUtils.isNull(wx_openid) || StringUtils.isNull(wxLoginUtil.getAccessToken())){
                  		AppUtils.ShowToast(BingdingActivity.this, getString(R.string.binding_fail));
                  	}
                  	else {
                  		AppUtils.printLog_d(TAG, "BBB:微博授权成功——获取微博用户信息——wx_openid:"+wx_openid);
                  		// The profile answer arrives as a new broadcast with visitFlag 1003 or
                  		// 1004.
                  		wxLoginUtil.requestUserinfo(wx_openid, wxLoginUtil.getAccessToken());
									}
                  }
                  else if(what == 1002){//微信登录失败
                  	AppUtils.ShowToast(BingdingActivity.this, getString(R.string.binding_fail));
                  }
                  else if(what == 1003){//微信获取用户信息成功
                  	String  nickname = intent.getStringExtra("nickName");
                  	AppUtils.printLog_d(TAG, "BBB:微博——更新绑定信息——2");
                  	// Pairs the openid stored on 1001 with the nickname from this intent.
                  	updateBindingInfo(WX_binding,wx_openid, nickname);
                  }
                  else if(what == 1004){//微信获取用户信息失败
                		AppUtils.ShowToast(BingdingActivity.this, getString(R.string.binding_fail));
                  }
	            }
	        }
	    }
	//微信登录广播
	private void SetBroadcastReceiver() {
	        wxLoginBroadcastReceiver = new LoginBroadcastReceiver();
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction("wx_LoginAction");
	        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only
	        // broadcasts from this app's own package reach it. Older versions use the unflagged
	        // overload.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	            registerReceiver(wxLoginBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	        } else {
	            registerReceiver(wxLoginBroadcastReceiver, intentFilter);
	        }
	 }
	
	//绑定的数据上传
	private void updateBindingInfo(final int bindingType,final String id,final String name){
		AppUtils.showProgress(this, getString(R.string.wait));
		String urlstr = ClientApi.Geturl("userBindInfo");
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.getUid());
		if(bindingType == QQ_binding){
			params.put("type", "2");
			params.put("qq_accountid", id);
			params.put("qq_nickname", name);
		}
		else if(bindingType == WX_binding){
			params.put("type", "4");
			params.put("weixin_accountid", id);
			params.put("weixin_nickname", name);
		}
		HttpEventListener eventListener = new HttpEventListener() {
			
			@Override
			public void onError(Exception e, int i) {
				AppUtils.dismissProgress();
				if (e instanceof NetWorkException) {
					AppUtils.ShowToast(BingdingActivity.this,getString(R.string.not_network));
				}else {
					AppUtils.ShowToast(BingdingActivity.this,getString(R.string.link_fall));
				}
			}
			
			@Override
			public void onComplete(String reponse, int reqindex) {
				AppUtils.dismissProgress();
				SimpleReturn simpleReturn = ParseJsonUtil.parseSimpleReturn(reponse);
				if(simpleReturn.isSuccess()){
					Toast.makeText(context, R.string.binding_success, Toast.LENGTH_SHORT).show();
					if(bindingType == QQ_binding){
						// Storing the id in userInfo means the click handler's openid check now
						// sees this account as bound. The row shows the nickname, or binding_yes
						// when the nickname is empty.
						userInfo.setQq_openid(id);
						tv_qq_info.setText(R.string.binding_yes);
						tv_qq_info.setTextColor(getResources().getColor(R.color.app_maincolor));
						userInfo.setQq_nickName(name);
						// name.equals is called directly, so name must be non-null.
						if(name.equals("")){
							tv_qq_info.setText(R.string.binding_yes);
						}
						else{
							tv_qq_info.setText(name);
						}
						tv_qq_info.setTextColor(getResources().getColor(R.color.app_maincolor));
					}
					else if(bindingType == WX_binding){
						userInfo.setWx_openid(id);
						tv_wx_info.setText(R.string.binding_yes);
						tv_wx_info.setTextColor(getResources().getColor(R.color.app_maincolor));
						userInfo.setWx_nickName(name);
						if(name.equals("")){
							tv_wx_info.setText(R.string.binding_yes);
						}
						else{
							tv_wx_info.setText(name);
						}
						tv_wx_info.setTextColor(getResources().getColor(R.color.app_maincolor));
					}
				} else {
					AppUtils.dismissProgress();
					// A non-empty failure reason from the server is shown in a dialog. Otherwise a
					// generic failure toast is shown.
					String fallStr = simpleReturn.getFallReason();
					if (StringUtils.isNull(fallStr)) {
						Toast.makeText(context, getString(R.string.binding_fail), Toast.LENGTH_SHORT).show();
					}else {
						showDialogBindingFall(fallStr);
					}
				}
			}
			
			@Override
			public void onCancel() {
				AppUtils.dismissProgress();
			}
		};
		// Index 41 is also used by undindingUpdate. This listener ignores reqindex.
		ClientApi.httpPostRequest(urlstr, 41, params, eventListener);
	}
	//绑定请求失败后的提示
	private void showDialogBindingFall(String fall) {
		if(popDialog != null && popDialog.isShowing()){
			popDialog.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
    TextView tv = (TextView)view.findViewById(R.id.tv_tishi);
    tv.setText(fall);
    
    popDialog = DialogUtil.createOkCancleDialog1(view, this, false, 
      		                getString(R.string.l_tip), true,
      		                new View.OnClickListener() {
      		                  @Override
      		                  public void onClick(View v) {
      		                  	popDialog.dismiss();
      		                  	}
      		                });
    popDialog.show();
	}
	
	//弹出框，当前登录的账号无法解绑
	private void showDialogUnBinding_no(){
		if(popDialog != null && popDialog.isShowing()){
			popDialog.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
    TextView tv = (TextView)view.findViewById(R.id.tv_tishi);
    tv.setText(R.string.unbinding_no);
    popDialog = DialogUtil.createOkCancleDialog1(view, this, false, 
    		                getString(R.string.l_tip), true,
    		                new View.OnClickListener() {
    		                  @Override
    		                  public void onClick(View v) {
    		                  	popDialog.dismiss();
    		                  	}
    		                });
    popDialog.show();
	}
	//弹出框，解绑提示
	private void showDialogUnBinding(int unbinding_type){
		if(popDialog != null && popDialog.isShowing()){
			popDialog.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
    TextView tv = (TextView)view.findViewById(R.id.tv_tishi);
    tv.setText(R.string.unbinding_yes);
    
    // Copied into a final local so the anonymous listener can capture it.
    final int unbinding_type_dialog = unbinding_type;
    android.view.View.OnClickListener unbinding = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      	// The unbind request starts first and the dialog closes afterwards. The progress indicator
      	// is shown by undindingUpdate.
      	undindingUpdate(unbinding_type_dialog);
      	popDialog.dismiss();
      	}
    };
    
    popDialog = DialogUtil.createOkCancleDialog1(view, context, true, getString(R.string.l_tip),
    		                                        true, unbinding);
    popDialog.show();
	}
	//确定解绑
	private void undindingUpdate(final int bindingType){
		AppUtils.showProgress(this, getString(R.string.wait));
		String urlstr = ClientApi.Geturl("userBindInfo");
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.getUid());
		if(bindingType == QQ_binding){
			params.put("type", "2");
			params.put("qq_accountid", "none");
			params.put("qq_nickname", "none");
		}
		else if(bindingType == WX_binding){
			params.put("type", "4");
			params.put("weixin_accountid", "none");
			params.put("weixin_nickname", "none");
		}
		else if(bindingType == Phone_binding){
			params.put("type", "1");
			params.put("mobile", "none");
		}
		
		HttpEventListener eventListener = new HttpEventListener() {
			
			@Override
			public void onError(Exception e, int i) {
				AppUtils.dismissProgress();
				if (e instanceof NetWorkException) {
					AppUtils.ShowToast(BingdingActivity.this,getString(R.string.not_network));
				}else {
					AppUtils.ShowToast(BingdingActivity.this,getString(R.string.link_fall));
				}
			}
			
			@Override
			public void onComplete(String reponse, int reqindex) {
				AppUtils.dismissProgress();
				// 41 is the index passed at the request below, so every reply from this call
				// passes the check.
				if(reqindex == 41){
					SimpleReturn simpleReturn = ParseJsonUtil.parseSimpleReturn(reponse);
					if(simpleReturn.isSuccess()){
						Toast.makeText(context, R.string.unbinding_success, Toast.LENGTH_SHORT).show();
						if(bindingType == QQ_binding){
							// Clears the local fields to empty strings. The row then shows
							// binding_no and switches to the law_black1_5 colour.
							userInfo.setQq_openid("");
							userInfo.setQq_nickName("");
							tv_qq_info.setText(R.string.binding_no);
							tv_qq_info.setTextColor(getResources().getColor(R.color.law_black1_5));
						}
						else if(bindingType == WX_binding){
							userInfo.setWx_openid("");
							userInfo.setWx_nickName("");
							tv_wx_info.setText(R.string.binding_no);
							tv_wx_info.setTextColor(getResources().getColor(R.color.law_black1_5));
						}
						else if(bindingType == Phone_binding){
							userInfo.setPhone_num("");
							tv_phone_info.setText(R.string.binding_no);
							tv_phone_info.setTextColor(getResources().getColor(R.color.law_black1_5));
						}
					} else {
						// Same failure handling as binding. A server reason goes to a dialog, and
						// otherwise the unbinding_fall toast is shown.
						String fallStr = simpleReturn.getFallReason();
						if (StringUtils.isNull(fallStr)) {
							Toast.makeText(context, getString(R.string.unbinding_fall), Toast.LENGTH_SHORT).show();
						}else {
							showDialogBindingFall(fallStr);
						}
					}
				}
			}
			
			@Override
			public void onCancel() {
				AppUtils.dismissProgress();
			}
		};
		ClientApi.httpPostRequest(urlstr, 41, params, eventListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 30 is the phone-binding screen started from the phone row. Result 100 redraws
		// the row from userInfo's phone number, not from the result intent.
		if(requestCode == 30){//绑定手机返回
			if(resultCode == 100){
				tv_phone_info.setText(userInfo.getPhone_num());
				tv_phone_info.setTextColor(getResources().getColor(R.color.app_maincolor));
			}
		}
		else if(binding_type == QQ_binding && qqLoginUtil!= null){
		}
	}

}
