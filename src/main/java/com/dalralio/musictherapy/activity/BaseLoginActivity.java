/*
 * Logs a user in by phone and password, or by QQ or WeChat account id, and announces success with
 * a local broadcast that subclasses or other screens can listen for. Each path posts to the server
 * through ClientApi with one shared listener, and the request index (2 phone, 3 third party, 17
 * profile update) picks the branch that handles the reply. QQ authorisation results arrive as
 * Handler messages and WeChat ones as "wx_LoginAction" broadcasts; both use the same what codes
 * 1001 to 1004. The fields holding the account id, nickname, avatar and phone credentials are
 * shared state between these steps, so a login must finish before another starts.
 */
package com.dalralio.musictherapy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.SimpleReturn;
import com.dalralio.musictherapy.push.DeviceUuidFactory;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.utils.SharedPreferencesUtil;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.utils.login.QQLoginUtil;
import com.dalralio.musictherapy.utils.login.WXLoginUtil;

/**
 * 通用的登录页面，已实现各种类型的登录。可继承使用
 *
 */
public class BaseLoginActivity extends BaseActivity {
	
	/**
	 * Action of the broadcast sent by loginSuccess, always with the extra "loginflag" set to true.
	 */
	public static final String LoginAction = "musictherapy_LoginAction";
	private String TAG = "LoginUtil";
	/**
	 * Chooses the QQ or WeChat branch when a request-3 reply arrives and is passed on to
	 * loginSuccess.
	 */
	private int login_type = 0;  //0:用户  1:qq 2:微信
	protected final int PHONE_LOGIN = 0;
	protected final int QQ_LOGIN = 1;
	protected final int WX_LOGIN = 2;
	private MyApplication app;
	private QQLoginUtil qqLoginUtil;
	private WXLoginUtil wxLoginUtil;
	/**
	 * Built in onCreate by initQQHandler; QQLoginUtil receives whichever handler is set here at
	 * the moment startQQLogin runs.
	 */
	private Handler mQQLoginHandler;
	private Context login_context;
	/**
	 * Cleared by cleanInfo before each interactive login; phonenum and paw are saved through
	 * setIsLogin after a phone login, and loginid is sent as accountid.
	 */
	private String loginid="",login_nickname="",avarimg="",phonenum="",paw="";
	private boolean isShowProgress = true;
	public static boolean isFrist = false;
	private LoginBroadcastReceiver wxLoginBroadcastReceiver;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context and handler are set up before any login method can run, since the start
		// methods and the listener depend on them.
		login_context = this;
		app = MyApplication.getInstance();
		initQQHandler();
		SetBroadcastReceiver();
	}
    
	/**
	 * Replacing the handler from onCreate means 1001 to 1004 messages no longer reach the handling
	 * in initQQHandler unless the new handler does the same; call before startQQLogin to take
	 * effect.
	 */
	public void setHandler(Handler mHandler){
		mQQLoginHandler = mHandler;
	}
	
	public void setIsShowProgress(boolean isShowProgress){
		this.isShowProgress = isShowProgress;
	}
	
	private void cleanInfo(){
		loginid="";
		login_nickname="";
		avarimg="";
		phonenum="";
		paw="";
	}
	
	/**
	 * Sends the phone login as request 2, so its reply lands in the reqindex 2 branch of
	 * login_eventListener.
	 */
	public void startUserLogin(String loginid,String password){
		cleanInfo();
		login_type = PHONE_LOGIN;
		phonenum = loginid;
		paw = password;
		AppUtils.printLog_d(TAG,"登录---开始1");
		if(isShowProgress){
		AppUtils.showProgress(login_context, getResources().getString(R.string.wait));
		}
		RequestParams params = new RequestParams();
		params.put("loginid", loginid);
		params.put("password", password);
		params.put("type", 3);
		// The device id, platform and app version are sent with every login request.
		String deviceid = new DeviceUuidFactory(this).getDeviceUuid().toString();
		params.put("devicetype", "android");
		params.put("deviceid", deviceid);
		params.put("appversion", AppUtils.getVersionName(this));
		String url = ClientApi.Geturl("userLogin");
		ClientApi.httpPostRequest(url, 2, params, login_eventListener);
	}
	
	public void startQQLogin(){
		cleanInfo();
		login_type = QQ_LOGIN;
		// Only a fallback: onCreate already sets the handler, so this plain Handler would ignore
		// every message.
		if(mQQLoginHandler == null)mQQLoginHandler = new Handler();
		qqLoginUtil = new QQLoginUtil(login_context, mQQLoginHandler);
		qqLoginUtil.qqLogin();
		AppUtils.printLog_d(TAG,"AAA:qq授权---开始1");
	}
	
	public void startWxLogin(){
		cleanInfo();
        login_type = WX_LOGIN;
        // WeChat results come back through LoginBroadcastReceiver, so the handler is not passed to
        // WXLoginUtil.
        if(mQQLoginHandler == null)mQQLoginHandler = new Handler();
        wxLoginUtil = WXLoginUtil.getInstance(login_context);
        wxLoginUtil.wxLogin();
        AppUtils.printLog_d(TAG,"AAA:微信授权---开始1");
	}
	
    //直接登录 ---QQ
	public void startQQLoginById(String loginid){
		login_type = QQ_LOGIN;
		this.loginid = loginid;
		login("1");
	}
	
	//直接登录 ---微信
	public void startWxLoginById(String loginid){
		login_type = WX_LOGIN;
		this.loginid = loginid;
		login("3");
	}
	
	private void initQQHandler() {
		mQQLoginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 1001 carries the QQ account id in obj and starts the server login; 1003 carries
				// the profile to upload; 1004 ends the flow.
				if (msg.what == 1001) {
					// 第二方成功登录
					AppUtils.printLog_d(TAG,"AAA:qq授权---qq授权成功2");
					loginid = (String) msg.obj;
					login("1");
				} else if (msg.what == 1002) {
					// 授权失败
					loginFail(getString(R.string.login_fall));
				}else if(msg.what == 1003){
					//获取第二方信息并提交信息
					Bundle bundle = msg.getData();
					// Without a profile bundle the upload is skipped and the login is completed
					// right away.
					if(bundle != null){
						login_nickname = bundle.getString("nickName");
						avarimg = bundle.getString("headImg");
						updateUserInfo(login_nickname,avarimg);
						
					}else{
						loginSuccess(login_type);
					}
					
				}else if(msg.what == 1004){
					loginSuccess(login_type);
				}
			}
		};
	}
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only listens while this activity
	 * exists.
	 */
	private void SetBroadcastReceiver(){
		wxLoginBroadcastReceiver =  new LoginBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("wx_LoginAction");
		// From API 33 the receiver is registered as not exported, so only broadcasts sent from
		// within the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(wxLoginBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(wxLoginBroadcastReceiver, intentFilter);
		}
	}
	
	/**
	 * 正式登录
	 */
	private void login(String type) {
		AppUtils.printLog_d(TAG,"AAA:正式登录---开始3  loginid:"+loginid);
		//开始登录
		if (isShowProgress) {
			AppUtils.showProgress(login_context,
					getResources().getString(R.string.wait));
		}
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("accountid", loginid);
		String deviceid = new DeviceUuidFactory(this).getDeviceUuid().toString();
		params.put("devicetype", "android");
		params.put("deviceid", deviceid);
		params.put("appversion",AppUtils.getVersionName(this));
		String url = ClientApi.Geturl("otherLogin");
		ClientApi.httpPostRequest(url, 3, params, login_eventListener);
    }
	
	/**
	 * 提交用户信息
	 */
	private void updateUserInfo(String name, String img) {
		RequestParams params = new RequestParams();
		params.put("uid", app.getUserInfo().getUid());
		params.put("nickname", name);
		params.put("avatar", img);
		String urlStr = ClientApi.Geturl("updateinfo");
		ClientApi.httpPostRequest(urlStr, 17, params, login_eventListener);
	}
	
	/**
	 * Shared by all three requests; every branch dismisses the progress dialog first.
	 */
	private HttpEventListener login_eventListener = new HttpEventListener() {

		@Override
		public void onComplete(String reponse, int reqindex) {
               MyApplication app  = MyApplication.getInstance();
		       AppUtils.dismissProgress();
			   SimpleReturn simpleReturn = null;
			   if(reqindex == 2){
				   simpleReturn = ParseJsonUtil.parseLoginUserData(reponse, app.getUserInfo());
				   if(simpleReturn.isSuccess()){
					   AppUtils.printLog_d(TAG,"AAA:手机登录成功");
					   // The mode strings given to setIsLogin ("3" phone, "1" QQ, "2" WeChat)
					   // differ from the otherLogin type values.
					   app.setIsLogin("3", phonenum, paw);
					   loginSuccess(login_type);
					   }else{
						// 登录失败
						String fallStr = simpleReturn.getFallReason();
						if (StringUtils.isNull(fallStr)) {
							loginFail(getString(R.string.login_fall));
						} else {
							loginFail(fallStr);
						}
				   }
			   }
			   if(reqindex ==3){
				   // Set to false when a profile fetch is started; loginSuccess is then deferred
				   // until the fetch answers with 1003 or 1004 and, for 1003, until request 17
				   // finishes.
				   boolean isFinish = true;
				   simpleReturn = ParseJsonUtil.parseLoginUserData(reponse, app.getUserInfo());
				    if (simpleReturn.isSuccess()) {
				    	if(login_type == QQ_LOGIN){
				    	  AppUtils.printLog_d(TAG,"AAA:QQ登录---成功4");
				    	  app.setIsLogin("1", loginid, "");
				    	// The QQ profile is only fetched when the server returned no nickname and
				    	// a QQ authorisation happened in this activity.
				    	if(StringUtils.isNull(app.getUserInfo().getNickName()) && qqLoginUtil != null){
				    	   isFinish = false;
				    	   AppUtils.printLog_d(TAG,"AAA:获取qq用户信息5");
				    	   qqLoginUtil.getqqUserInfo();
				    	}
				    	}else if(login_type == WX_LOGIN){
				    	AppUtils.printLog_d(TAG,"AAA:微信登录---成功4");	
				    	app.setIsLogin("2", loginid, "");
				    	if(StringUtils.isNull(app.getUserInfo().getNickName())){
						AppUtils.printLog_d(TAG,"AAA:微信登录---nickName null");	
							}else{
						AppUtils.printLog_d(TAG,"AAA:微信登录---nickName:"+app.getUserInfo().getNickName());	
						}
				    	if(wxLoginUtil != null){
				    		if(StringUtils.isNull(wxLoginUtil.getAccessToken())){
								AppUtils.printLog_d(TAG,"AAA:微信登录---getAccessToken null");	
								}else{
							AppUtils.printLog_d(TAG,"AAA:微信登录---getAccessToken not null");	
							}
				    	}
				    	// The WeChat profile is fetched only with an empty nickname, a WXLoginUtil
				    	// and a non-empty access token; otherwise the login finishes at once.
				    	if(StringUtils.isNull(app.getUserInfo().getNickName()) && wxLoginUtil != null &&!StringUtils.isNull(wxLoginUtil.getAccessToken())){
				    	isFinish = false;
				    	AppUtils.printLog_d(TAG,"AAA:获取微信用户信息5");
				    	wxLoginUtil.requestUserinfo(loginid, wxLoginUtil.getAccessToken());
				    	}
				    	}
				    	if(isFinish)loginSuccess(login_type);
		              }else{
		                // The server's reason, or the generic text, is toasted, and loginFail then
		                // toasts the generic text again.
		                String fallStr = simpleReturn.getFallReason();
		                if (StringUtils.isNull(fallStr)) {
		                    AppUtils.ShowToast(login_context,
		                            getString(R.string.login_fall));
		                }else{
		                  AppUtils.ShowToast(login_context,fallStr);
		                }
		              loginFail(getString(R.string.login_fall));
		              }
			   }else if(reqindex ==17){
				    // The profile upload is best effort: loginSuccess runs whether it succeeded or
				    // not, and only a success updates the local nickname and avatar.
				    SimpleReturn simpleReturn1 = ParseJsonUtil
				            .parseSimpleReturn(reponse);
				    if (simpleReturn1.isSuccess()) {
				    	app.getUserInfo().setNickName(login_nickname);
				    	app.getUserInfo().setHeadImg(avarimg);
				    	AppUtils.printLog_d(TAG,"AAA:记录nickname成功8");	
		            }else{
		              AppUtils.printLog_d(TAG,"AAA:记录nickname失败8");	
		              }		
				    loginSuccess(login_type);
			   }
		}

		@Override
		public void onCancel() {
			AppUtils.dismissProgress();
		}

		@Override
		public void onError(Exception e, int reqindex) {
			AppUtils.dismissProgress();
			// A failed profile upload still completes the login, while a failed login request
			// reports failure; in every case a network or connection toast follows.
			if(reqindex == 2 || reqindex ==3){
              loginFail(getString(R.string.login_fall));			
			}else if(reqindex == 17){
			   loginSuccess(login_type);	
			}
			if(e instanceof NetWorkException)AppUtils.ShowToast(login_context,
                    getString(R.string.not_network));
            else
                AppUtils.ShowToast(login_context,
                        getString(R.string.link_fall));
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (login_type == QQ_LOGIN && qqLoginUtil != null) {
		}
	}
	
	/**
	 * Public so subclasses can react; loginType is not used here.
	 */
	public void loginSuccess(int loginType) {
		Intent intent = new Intent(LoginAction);
		intent.putExtra("loginflag",true);
        sendBroadcast(intent);
	}
	
	public void loginFail(String failStr) {
		AppUtils.ShowToast(login_context,failStr);
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	if(wxLoginBroadcastReceiver != null)unregisterReceiver(wxLoginBroadcastReceiver);
    }
	
	private class LoginBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing visitFlag defaults to 1002, so an incomplete broadcast counts as a failed
			// authorisation.
			if(intent.getAction().equals("wx_LoginAction")){
			int what = intent.getIntExtra("visitFlag", 1002);
			if (what == 1001) {
				// 第二方成功登录
				loginid = intent.getStringExtra("openId");
				// The WeChat openId becomes the account id for otherLogin type "3".
				login("3");
			} else if (what == 1002) {
				// 授权失败
				loginFail(getString(R.string.login_fall));
			}else if(what == 1003){
				//获取第二方信息并提交信息
				login_nickname = intent.getStringExtra("nickName");
				avarimg = intent.getStringExtra("headImg");
				updateUserInfo(login_nickname,avarimg);
			}else if(what == 1004){
				loginSuccess(login_type);
			}
			}
		}
	}
	
	/**
	 * 是否记住密码
	 * @param isRember
	 * @param loginId
	 * @param paw
	 */
	public static void setRemberPwd(Context context,boolean isRember,String loginId,String paw){
		SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(context);
		if(isRember){
			spu.add("rember", "true");
			MyApplication.getInstance().getUserInfo().setPhone_num(loginId);
			// Both values pass through AppUtils.encryptBASE64 before they are stored.
			String phone = AppUtils.encryptBASE64(loginId);
			String paw_code = AppUtils.encryptBASE64(paw);
			spu.add("Phone_num", phone);
			spu.add("Phone_Paw", paw_code);
		}else{
			spu.add("rember", "false");
		}
		
	}
	
}
