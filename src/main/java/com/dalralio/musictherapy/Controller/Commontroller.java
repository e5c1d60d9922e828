/*
 * Fetches the current user's info over HTTP with xUtils, copies two fields into the
 * application-wide UserInfo object, and reports the outcome through a CallBackListener. The
 * request is asynchronous, so the caller learns the result only from the callback and from the
 * shared UserInfo, never from the return value.
 */
package com.dalralio.musictherapy.Controller;

import com.google.gson.Gson;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.business.CallBackListener;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.model.UserInfo;
import com.dalralio.musictherapy.model.UserinfoModel;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Commontroller {

	/**
	 * 获取用户信息
	 * @param uid
	 * @param callback
	 */
	public static UserInfo getUserinfo(String uid,final CallBackListener callback){
		RequestParams params = new RequestParams(ClientApi.GetUserInfo);
		params.addBodyParameter("uid", uid); 
		
		// The request runs in the background, and one of these callbacks fires later, after
		// getUserinfo has already returned.
		x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                	Gson gson = new Gson();
                	 UserinfoModel userInfo = gson.fromJson(result, UserinfoModel.class);
                	 // Only fuid and recommon_doctor_id are copied; other fields of the parsed
                	 // model are dropped. A malformed body or a null parse result throws here and
                	 // ends in the catch, which calls onCancel.
                	 MyApplication.getInstance().getUserInfo().setFuid(userInfo.getFuid());
                	 MyApplication.getInstance().getUserInfo().setRecommon_doctor_id(userInfo.getRecommon_doctor_id());
                	 
                     // Success is reported with an empty string and 1; error, cancel and parse
                     // failure all go to onCancel with the same message.
                     callback.onComplete("",1);
                	
                } catch (Exception e) {
                	 callback.onCancel( "获取用户信息的时候出错了");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	callback.onCancel( "获取用户信息的时候出错了");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            	callback.onCancel( "获取用户信息的时候出错了");
            }

            @Override
            public void onFinished() {
            	
            }
        });

		// Always returns null, whatever the request's outcome.
		return null;

	}
	
	
}
