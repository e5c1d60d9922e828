/*
 * Runs a WeChat OAuth login in three steps: wxLogin sends an authorisation request through the SDK
 * object held by the singleton, the caller passes the returned code to requestAccessToken, then
 * passes the stored openId and token to requestUserinfo. Both HTTP requests go through
 * httpGetRequest, and their replies reach httpListener, which tells them apart by the request
 * index 888 or 889. The listener stores the parsed fields and reports each outcome through
 * toReturnResult as a broadcast. getInstance must be called first, since it sets the static
 * context that every other method uses.
 */
package com.dalralio.musictherapy.utils.login;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.utils.NetWorkUtils;
import com.dalralio.musictherapy.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vondear.rxtool.view.RxToast;

import constants.Constants;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
*微信登陆
 */
public class WXLoginUtil {
    
	/**
	 * Replaced on every getInstance call, so toasts, progress dialogs and broadcasts use the
	 * latest context passed in, while api keeps the context from the first call.
	 */
	private static Context context;
    
	private static WXLoginUtil instance;
    
    /**
     * Action of every broadcast from toReturnResult; receivers read the "visitFlag" extra for one
     * of the WHAT_ codes below.
     */
    public static final String WXLoginAction = "wx_LoginAction";

    /*微信登录请求码*/
    public static final int WHAT_Success = 1001;
    /**
     * onError sends this code for either request index, so a failed user-info request also arrives
     * as WHAT_Fail rather than WHAT_GetUserInfo_Fail.
     */
    public static final int WHAT_Fail = 1002;
    public static final int WHAT_GetUserInfo_Success = 1003;
    public static final int WHAT_GetUserInfo_Fail = 1004; 

    public static final String APP_ID="YOUR_WX_APP_ID";
    public static final String SECRET_ID="YOUR_WX_APP_SECRET";
    
    private  IWXAPI api;
    
    private String accessToken = "";
    
    private String openId = "";
    
    private String nickName = "";
    
    private String headImg = "";
    
    /**
     * The parameter is not read; registerWx uses the static context, which getInstance assigns
     * before calling this constructor.
     */
    private WXLoginUtil(Context context) {
    	registerWx();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and register the app
     * once.
     */
    public synchronized static WXLoginUtil getInstance(Context appcontext) {
        context = appcontext;
        if (instance == null) {
            instance = new WXLoginUtil(context);
        }

        return instance;
    }
    
	/**
	 * 注册微信
	 */
	public void registerWx(){
		api = WXAPIFactory.createWXAPI(context, APP_ID, false); // 初始化微信api
		api.registerApp(APP_ID); // 注册appid
	}
    
	public IWXAPI getApi(){
		return api;
	}
	
    /**
     * When WeChat is not installed, only a toast is shown and no broadcast follows. Otherwise the
     * previous login's fields are cleared and a progress dialog opens, which the listener closes
     * on failure or cancel. The snsapi_userinfo scope is what lets the later userinfo request
     * succeed.
     */
    public void wxLogin() {
		if(!api.isWXAppInstalled()){
			RxToast.error(context, "请先安装微信!", 0, true).show();
		}else{			
        	accessToken = "";
        	openId = "";
        	nickName = "";
        	headImg = "";
        	WXEntryActivity.isShare = false;//这里是登录操作
        	Constants.showProgress(context, context.getResources().getString(R.string.wait));	 
    		final SendAuth.Req req = new SendAuth.Req();  
    		req.scope = "snsapi_userinfo";  
    		req.state = "integral_wx_login"; 
    		api.sendReq(req);
		}
    }
    
    /**
     * Exchanges the authorisation code for openId and access token; index 888 routes the reply to
     * the token branch of httpListener.
     */
    public void requestAccessToken(String code){
    	//https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code

    	RequestParams params = new RequestParams();
    	params.put("appid",APP_ID);
    	params.put("secret",SECRET_ID);
    	params.put("code",code);
    	params.put("grant_type","authorization_code");
    	httpGetRequest("https://api.weixin.qq.com/sns/oauth2/access_token", 888, params, httpListener);
    }
    
    /**
     * Expects the openId and token stored by the 888 step; index 889 selects the user-info branch.
     */
    public void requestUserinfo(String openId,String accessToken){
    	//https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID
    	RequestParams params = new RequestParams();
    	params.put("access_token",accessToken);
    	params.put("openid",openId);
    	httpGetRequest("https://api.weixin.qq.com/sns/userinfo", 889, params, httpListener);
    	
    }
    
    public String getAccessToken(){
    	return accessToken;
    }
    
    public String getOpenId(){
    	return openId;
    }
	
	private HttpEventListener httpListener = new HttpEventListener() {
		@Override
		public void onError(final Exception e,int index) {
			if(e instanceof NetWorkException){
				RxToast.error(context, context.getString(R.string.not_network), 0, true).show();
			}
			Constants.dismissProgress();
			toReturnResult(WHAT_Fail);
		}
		
		@Override
		public void onComplete(String result,int index) {
			// For example, a reply of {"openid":"o1","access_token":"t1"} stores both values and
			// broadcasts WHAT_Success carrying "o1" and "t1".
			if(888 == index){//获取ACCESS_TOKEN
				try {
					JSONObject json = new JSONObject(result);
					// An error reply ({errcode, errmsg}) fails like unparsable text.
					if (json.has("errcode")) throw new JSONException(json.optString("errmsg"));
					// optString yields "" for a missing key, so a reply without these keys still
					// reports success, with empty values.
					openId =  json.optString("openid");
					accessToken = json.optString("access_token");			
					toReturnResult(WHAT_Success);
				} catch (JSONException e) {
					e.printStackTrace();//解析数据失败提示错误
					Constants.dismissProgress();
					toReturnResult(WHAT_Fail);
				}
			}else if(889 == index){//根据ACCESS_TOKEN和openId获取用户信息
				try {
					// This branch does not check errcode, so an error reply that is valid JSON
					// broadcasts WHAT_GetUserInfo_Success with an empty nickName and headImg.
					JSONObject json2 = new JSONObject(result);
					nickName =  json2.optString("nickname");
					headImg = json2.optString("headimgurl");
					toReturnResult(WHAT_GetUserInfo_Success);
				} catch (JSONException e) {
					e.printStackTrace();//解析数据失败提示错误
					Constants.dismissProgress();
					toReturnResult(WHAT_GetUserInfo_Fail);
				}
			}
		}
		
		// A cancelled request only closes the dialog; no broadcast is sent.
		@Override
		public void onCancel() {
			Constants.dismissProgress();
		}
	};
	
	//将信息返回到调用页面
	public void toReturnResult(int visitFlag) {
		// setPackage limits delivery to receivers inside this app.
		Intent intent = new Intent(WXLoginAction);
		intent.setPackage(context.getPackageName());
		intent.putExtra("visitFlag", visitFlag);
		// Only the two success codes carry data; failure broadcasts hold visitFlag alone.
		if (visitFlag == WHAT_Success) {
			intent.putExtra("accessToken", accessToken);
			intent.putExtra("openId", openId);
		}else if(visitFlag == WHAT_GetUserInfo_Success){
			intent.putExtra("nickName", nickName);
			intent.putExtra("headImg", headImg);
		}
		context.sendBroadcast(intent);
	}
	
	
    
    /**
     * httpget请求
     * 
     * @param url
     *            String
     * @param requestIndex
     *            int
     * @param params
     *            RequestParams
     * @param listener
     *            HttpEventListener
     */
    public static void httpGetRequest(final String url, final int requestIndex,RequestParams params,
            final HttpEventListener listener) {
        // When offline, the listener is told at once with a NetWorkException, which makes onError
        // show the no-network toast.
        if (!NetWorkUtils.isNetworkConnected(MyApplication.getInstance()
                .getApplicationContext())) {
            if (listener != null) {
                listener.onError(new NetWorkException(""), requestIndex);
            }
            return;
        }
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            // 20 * 1000 = 20000 ms, used as the client timeout.
            final int timeOut = 20 * 1000;
            client.setTimeout(timeOut);
            client.get(url, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] header,
                                byte[] data) {
                            String rsp = null;
                            if (data != null) {
                                rsp = new String(data);
                            }
                            // Strips a leading byte-order mark, which would otherwise make
                            // JSONObject reject the text.
                            if (rsp != null && rsp.startsWith("\ufeff")) {
                                rsp = rsp.substring(1);
                            }
                            if (listener != null) {
                                listener.onComplete(rsp, requestIndex);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                byte[] responseBody, Throwable error) {
                            // The response body becomes the exception message; as a plain
                            // Exception it triggers no network toast in onError.
                            String rsp = "";
                            if (responseBody != null) {
                                rsp = new String(responseBody);
                            }
                            if (listener != null) {
                                listener.onError(new Exception(rsp),
                                        requestIndex);
                            }
                        }
                    });

        } catch (Exception e) {
        }
    }
    
    
   
	

}
