/*
 * Sends HTTP requests to a backend and hands the response text back through a listener. String
 * keys are mapped by init to PHP paths, and Geturl joins those paths to Base_Url; the other URL
 * fields are ready-made endpoint strings. The three request methods share one lazily created
 * AsyncHttpClient. Each checks connectivity first and, when offline, reports a NetWorkException
 * without sending anything. Otherwise the body is decoded to a String, a leading byte-order mark
 * is removed, and the text goes to the listener's onComplete, or an Exception holding the error
 * body goes to onError, each with the caller's request index.
 */
package com.dalralio.musictherapy.business;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

import constants.Constants;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.NetWorkUtils;

import java.util.HashMap;

import cz.msebera.android.httpclient.Header;

/*
 * Request for web.
 * 
 * */
public class ClientApi {

	// All of the key value of hashmap
 	public static final String Update = "update";
	/**
	 * Each key is a lookup key into ClientUrlMap, so a key used with Geturl needs a matching put
	 * in init; otherwise Geturl appends the literal text "null" to Base_Url.
	 */
	public static final String UserLogin = "userLogin";
	public static final String OtherLogin = "otherLogin";
	public static final String SendCode = "sendcode";
	public static final String CodeVerify = "codeverify";
	public static final String UserRegister = "userregister";
	public static final String ResetPaw = "resetPaw";
	public static final String MessageSend = "messageSend";
	public static final String MessageGetList = "userMessageGetlist";
	public static final String SongClassifyList = "songClassifyList";
	public static final String Articletime = "Article_time";
	public static final String User_fund = "User_fund";
	public static final String Record = "Record";
	public static final String UserImageAdd = "userimageadd";
	public static final String Updateinfo = "updateinfo";
	public static final String Chargesupdate="Chargesupdate";
	public static final String SongList = "songList";
	public static final String GetADlist = "getadlist";
	public static final String FeedBack = "FeedBack";
	public static final String uploadSurveyResult = "uploadSurveyResult";
	public static final String logMusicMission = "logMusicMission";
	public static final String LimitTime = "LimitTime";
	public static final String Adimg = "adImg";
	public static final String UserGetInfo = "userGetInfo";
	public static final String UserBindInfo = "userBindInfo";
	public static final String RecommendDoc = "RecommendDoc";
	public static final String ChargesIn = "ChargesIn";
	public static final String ChargesOut = "ChargesOut";
	public static final String DoctorSearch = "DoctorSearch";
	public static final String UploadResults = "uploadResults";
	public static final String GetResultDescribe = "getResultDescribe";
	public static final String UserFundPay = "userFundPay";
	public static final String CureList = "cureList";
	public static final String User_buy = "User_buy";

	public static final String Trendpic = "Trendpic";
	public static final String FunBuying = "FunBuying";
	public static final String FunTask = "FunTask";

	public static final String AddBalance = "AddBalance";
	public static final String CashOut = "CashOut";
	public static final String uploadPlayOperation = "uploadPlayOperation";
	
	
	//各个请求字段对应数字（以此作为定位添加时参照）
	public static final int Update_num = 1, 
							UserLogin_num = 2,
							OtherLogin_num = 3, 
							SendCode_num = 5,
							CodeVerify_num = 6,
							UserRegister_num = 7, 
							ResetPaw_num = 8,
							GetADlist_num = 30,
							FeedBack_num = 31,
							uploadSurveyResult_num = 65,
							AddBalance_num = 50, 
							CashOut_num = 52,
							Adimg_num=35,
							MessageSend_num1 = 9, 
							MessageSend_num2 = 10,
							MessageGetList_num = 11,
							GetMessage_num = 67,
							MessageGetList_num2 = 12,
							LimitTime_num=34,
							SongClassifyList_num = 13,
							User_fund_num = 14,
							Record_num = 15,
							UserImageAdd_num = 16,
							Updateinfo_num = 17, 
							SongList_num = 18,
							Article_time_num=13,
							UserGetInfo_num = 40,
							UserBindInfo_num = 41, 
							RecommendDoc_num = 42, 
							UserFundPay_num = 45,
							logMusicMission_num = 60,
							uploadPlayOperation_num = 66,
							UploadResults_num = 43, 
							GetResultDescribe_num = 44, 
							DoctorSearch_num = 45, 
							CureList_num = 46, 
							User_buy_num = 47,
							FunBuying_num = 48,
							Chargesupdate_num=61,
							FunTask_num = 49, 
							PayingBlance_num = 51,
							FunTask_sign_num = 53,
							Trendpic_num = 54,
							Article_promo_num = 70,
							ChargesIn_num = 43,
							ChargesOut_num = 44,
							Paying_otherpay=68;
	public static final int addFund_param_sign = 1,
							addFund_param_musicMission = 2,
							addFund_param_wbShare = 4,
							addFund_param_wxShare = 5,
							addFund_param_survey = 13;
	

	// 新版的常用URL链接
	public static  String new_Baseurl=Constants.host("https://api.therapy-server.example");
	
	/**
	 * These strings are concatenated once, during class initialization, after new_Baseurl above
	 * has its value; because the fields are not final, assigning new_Baseurl later does not change
	 * any of them.
	 */
	public static  String new_Sendcode = new_Baseurl+"/user/sendcode/";//发送验证码
	public static  String new_Veri_code=new_Baseurl+"/user/vali_code/";//验证验证码
	public static  String new_PictureCode=new_Baseurl+"/user/captcha/";//请求验证码图片
	public static  String new_UserRegister=new_Baseurl+"/user/register/";//注册
	public static  String new_TestUrl=Constants.host("https://api.therapy-server.example")+"/user/test/";//测试用

	public static  String new_Getmessagelist=new_Baseurl+"/user/message_list/";//获取消息列表
	public static  String new_productlist=new_Baseurl+"/data/product_list/";//获取产品列表
	public static  String new_UserFundPay=new_Baseurl+"/pay/init_pay/";//获取支付各种信息
	public static  String new_Messagehadread=new_Baseurl+"/user/message_read/";//消息已读
	public static  String new_DoctorPatiens=new_Baseurl+"/user/junior_list/";//医生获取下级列表
	public static  String new_TestRecord=new_Baseurl+"/user/junior_test_info/";//获取测听记录
	public static  String new_QuestionTestRecord=new_Baseurl+"/user/question_log/";//获取问卷测试记录
	public static  String new_TreatRecord=new_Baseurl+"/user/junior_play_info/";//获取治疗记录
	public static  String new_TreatPushTime=new_Baseurl+"/user/play_status/";//推送本地更新时间
	
	
	
	//历史版本常用URL链接
	public static final String Base_Url = Constants.host("https://www.therapy-server.example")+"/mosjoyapi/audiocure";
	/**
	 * GetUserInfo is built on the older Base_Url and gives the same address as
	 * Geturl(UserGetInfo). The three fields after it use new_Baseurl even though they are grouped
	 * here.
	 */
	public static  String GetUserInfo=Base_Url+"/user_getinfo.php";
	public static  String SendMessage=new_Baseurl+"/user/message_add/";
	public static  String GettalkMessage = new_Baseurl+"/user/message_list/";
	public static  String GetUpdateInfo = new_Baseurl+"/data/update_ver/"; // 获取更新信息

	public static  String GetPlayTime = new_Baseurl+"/user/today_play_time/";//获取音乐时长
	// 超时时间
	private static final int TIMEOUT_CONNECTION = 20000; //20

	/**
	 * This client is shared by all three request methods. Whichever method runs first creates it,
	 * and later calls reuse it, so the 20000 ms timeout is applied only when it is created.
	 */
	private static AsyncHttpClient client = null;
	/**
	 * Stays null until init runs, either directly or through the first Geturl call; it is public,
	 * so entries can also be added from outside.
	 */
	public static HashMap<String, String> ClientUrlMap = null;

	/**
	 * Builds a fresh map on every call, so calling it again discards any entries added to the
	 * previous map since the last call.
	 */
	public static void init() {
		ClientUrlMap = new HashMap<String, String>();
		ClientUrlMap.put(Update, "/system_getversion.php");
		ClientUrlMap.put(UserLogin, "/user_login.php");
		ClientUrlMap.put(OtherLogin, "/user_auto_login.php");
		ClientUrlMap.put(SendCode, "/code_send.php");
		ClientUrlMap.put(CodeVerify, "/code_verify.php");
		ClientUrlMap.put(UserRegister, "/user_register.php");
		ClientUrlMap.put(ResetPaw, "/user_reset_pwd.php");
		ClientUrlMap.put(MessageSend, "/user_message_send.php");
		ClientUrlMap.put(MessageGetList, "/user_message_getlist.php");
		ClientUrlMap.put(SongClassifyList, "/category_getlist.php");
		ClientUrlMap.put(Articletime, "/article_getlist.php");
		ClientUrlMap.put(Record, "/user_test_record.php");
		ClientUrlMap.put(UserImageAdd, "/user_image_add.php");
		ClientUrlMap.put(Updateinfo, "/user_updateinfo.php");
		ClientUrlMap.put(SongList, "/music_item_getlist.php");
		ClientUrlMap.put(GetADlist, "/promotion_ads_getlist.php");
		ClientUrlMap.put(User_fund, "/user_fund_getinfo.php");
		ClientUrlMap.put(FeedBack, "/user_feedback.php");
		ClientUrlMap.put(uploadSurveyResult, "/user_survey_op.php");
		ClientUrlMap.put(LimitTime, "/user_fund_getinfo.php");
		ClientUrlMap.put(Adimg, "/system_launch_getinfo.php");
		ClientUrlMap.put(UserGetInfo, "/user_getinfo.php");
		ClientUrlMap.put(UserBindInfo, "/user_update_bindinfo.php");
		ClientUrlMap.put(RecommendDoc, "/system_recommon_doctor.php");
		ClientUrlMap.put(ChargesIn, "/user_commission_detail.php");
		ClientUrlMap.put(ChargesOut, "/user_commission_withdraw.php");
		ClientUrlMap.put(DoctorSearch, "/system_search_doctor.php");
		ClientUrlMap.put(UploadResults, "/user_test_record_add.php");
		ClientUrlMap.put(GetResultDescribe, "/system_test_suggest.php");
		ClientUrlMap.put(UserFundPay, "/user_fund_pay.php");
		ClientUrlMap.put(CureList, "/system_buy_package.php");
		ClientUrlMap.put(User_buy, "/user_buy_package.php");
		ClientUrlMap.put(FunBuying, "/system_buy_integral.php");
		ClientUrlMap.put(FunTask, "/user_fund_integral_add.php");
		ClientUrlMap.put(AddBalance, "/system_getversion.php");
		ClientUrlMap.put(CashOut, "/user_commission_withdraw_add.php");
		ClientUrlMap.put(Trendpic, "/user_everyday_treatmenttime_getlist.php");
		ClientUrlMap.put(Chargesupdate, "/user_commission_balance.php");
		ClientUrlMap.put(logMusicMission, "/user_everyday_treatmenttime_add.php");
		ClientUrlMap.put(uploadPlayOperation, "/user_music_op.php");
	}

	/**
	 * Initializes the map on first use, then appends the mapped path; for example,
	 * Geturl(UserLogin) returns Base_Url followed by "/user_login.php".
	 */
	public static String Geturl(String k) {
		if(ClientUrlMap==null)
			init();
		return Base_Url+ClientUrlMap.get(k);
	}

		/**
		 * Posts params to requesturl and returns immediately; the listener is called later by the
		 * handler. params must be non-null, because its toString runs in the log line before
		 * anything else is done.
		 */
		public static void httpPostRequest(final String requesturl,final int requestindex,final RequestParams params,final HttpEventListener listener) {
			AppUtils.printLog_e("请求参数"+requestindex, requesturl+"参数"+params.toString());
			// When offline, no request is made; the listener gets a NetWorkException with an empty
			// message, or nothing at all if listener is null.
			if (!NetWorkUtils.isNetworkConnected(MyApplication.getInstance()
					.getApplicationContext())) {
				if(listener!=null){
					listener.onError(new NetWorkException(""),requestindex);
				}
			} else {
				try {
				// Sets up the shared client only on the first request; later calls skip this block
				// and keep the existing client settings.
				if (client == null) {
					client = new AsyncHttpClient();
					client.setTimeout(TIMEOUT_CONNECTION);
					if(requesturl.contains("https")){
					}
				}
				client.post(requesturl, params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Only the status code is logged; the listener receives the error body as
						// the exception message, or an empty message when there is no body.
						AppUtils.printLog_e("请求失败"+statusCode, "xxx");
						String str= "";
						if(responseBody!=null){
							// new String(byte[]) decodes with the platform default charset.
							str = new String(responseBody);

						}
						if(listener!=null){
							listener.onError(new Exception(str),requestindex);
						}
					}

					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						// If the response has no body, str stays null and onComplete receives
						// null.
						String str=null;
						if(responseBody!=null){
							str = new String(responseBody);

						}
						if(str!=null&&str.startsWith("\uFeFF"))
						str = str.substring(1);
						if(listener!=null){
							listener.onComplete(str,requestindex);
						}
					}
					;
				});
				} catch (Exception e) {
					// An exception thrown while starting the request is only logged; the listener
					// is not called in that case.
					AppUtils.printLog_e("请求错误：",e.toString());
				}
			}
		}

	/**
	 * Same flow as httpPostRequest, but it shows a loading dialog on c while the request runs and
	 * does not log the parameters. c must be non-null by the time onStart runs.
	 */
	public static void httpPostRequest_Progress(final String requesturl, final int requestindex, final RequestParams params, final HttpEventListener listener,final Context c) {
		if (!NetWorkUtils.isNetworkConnected(MyApplication.getInstance()
				.getApplicationContext())) {
			if(listener!=null){
				listener.onError(new NetWorkException(""),requestindex);
			}
		} else {
			try {
				if (client == null) {
					client = new AsyncHttpClient();
					client.setTimeout(TIMEOUT_CONNECTION);
				}
				client.post(requesturl, params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// The dialog is dismissed before the listener is notified, so any UI the
						// listener opens does not sit under the loading dialog.
						AppUtils.dismissProgress();
						String str= "";
						if(responseBody!=null){
							str = new String(responseBody);

						}
						if(listener!=null){
							listener.onError(new Exception(str),requestindex);
						}
					}

					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						// Success handling matches httpPostRequest: null-body and byte-order-mark
						// cases are handled the same way, after the dialog is dismissed.
						AppUtils.dismissProgress();
						String str=null;
						if(responseBody!=null){
							str = new String(responseBody);

						}
						if(str!=null&&str.startsWith("\uFeFF"))
							str = str.substring(1);
						if(listener!=null){
							listener.onComplete(str,requestindex);
						}
					}

                    // Runs when the library starts the request, which puts the loading dialog on
                    // screen before any success, failure or cancel callback can dismiss it.
                    public void onStart() {
                        AppUtils.showProgress(c,c.getString(R.string.loading));
                    }

					// A cancelled request only removes the dialog; the listener gets neither
					// onComplete nor onError.
					public void onCancel() {
						AppUtils.dismissProgress();
					}

					;
				});
			} catch (Exception e) {
				// Unlike httpPostRequest, an exception thrown while starting the request is passed
				// to the listener, so listener must be non-null here.
				listener.onError(e,requestindex);
			}
		}
	}



	/**
	 * GET counterpart of httpPostRequest: the client adds params to the URL as a query string.
	 * There is no logging and no dialog.
	 */
	public static void httpGetRequest(final String requesturl,final int requestindex,final RequestParams params,final HttpEventListener listener) {
		if (!NetWorkUtils.isNetworkConnected(MyApplication.getInstance()
				.getApplicationContext())) {
			if(listener!=null){
				listener.onError(new NetWorkException(""),requestindex);
			}
		} else {
			// An exception thrown while starting the request is caught and dropped, so the
			// listener receives no callback in that case.
			try {
				if (client == null) {
					client = new AsyncHttpClient();
					client.setTimeout(TIMEOUT_CONNECTION);
				}
				client.get(requesturl, params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// As in the POST methods, the error body becomes the exception message, or
						// an empty message when there is none.
						String str= "";
						if(responseBody!=null){
							str = new String(responseBody);

						}
						if(listener!=null){
							listener.onError(new Exception(str),requestindex);
						}
					}

					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						// A null body gives null to onComplete; otherwise any leading byte-order
						// mark is removed before delivery.
						String str=null;
						if(responseBody!=null){
							str = new String(responseBody);

						}
						if(str!=null&&str.startsWith("\uFeFF"))
							str = str.substring(1);
						if(listener!=null){
							listener.onComplete(str,requestindex);
						}
					}
					;
				});
			} catch (Exception e) {

			}
		}
	}

}
