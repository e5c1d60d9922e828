/*
 * Shows the user's points. The value cached in the application's user info is shown on each
 * resume, and a server request made in onCreate overwrites both the cache and the display when it
 * answers. A broadcast with the UpdateFund action, registered in onCreate and removed in
 * onDestroy, redisplays the cached value after other code changes it. Taps route to the buy,
 * recharge and back actions.
 */
package com.dalralio.musictherapy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.widget.TopBarView;

/***
 * @说明 我的积分页面 
 */
public class MyFunActivity extends BaseActivity implements View.OnClickListener {
	private TopBarView top_view;
	private ImageView iv_top_left;
	private TextView tv_fun; //积分数值
	private TextView tv_buy;// 购买咨询
	private LinearLayout view_to_recharge;
	/**
	 * Action string that other code broadcasts to make this page reread the cached points.
	 */
	public static final String UpdateFund="undergraduate_update_myac_fund"; //更新积分
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfun_activity);
		initview();
		setBroadcastReceiver();
		get_fun();
	}

	/**
	 * 此处需要每次都要更新 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Points are stored as a double and shown truncated, so 12.7 shows as 12.
		double f=MyApplication.getInstance().getUserInfo().getJifen();
		tv_fun.setText(""+(int)f);
	}

	private void get_fun(){
		String url=ClientApi.Geturl("User_fund");
		RequestParams params=new RequestParams();
		  params.put("uid",MyApplication.getInstance().getUserInfo().getUid());
		// User_fund_num tags the request so onComplete can tell this answer apart from others on
		// the same listener.
		ClientApi.httpPostRequest(url, ClientApi.User_fund_num,params, httpListener);
	}
	
	private void initview() {
		top_view=(TopBarView) findViewById(R.id.top_view);
		top_view.setTitle(getString(R.string.top_myfun));
		
		iv_top_left=top_view.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);  
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(this);
		
		tv_fun=(TextView) findViewById(R.id.tv_fun);
		
		view_to_recharge=(LinearLayout) findViewById(R.id.view_to_recharge);
		view_to_recharge.setOnClickListener(this);
		
		tv_buy=(TextView) findViewById(R.id.tv_buy);
		tv_buy.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==tv_buy.getId()){// 购买资料
			ActivityJumpManager.toBuyCureActivity(this,-1);
		}else if (v.getId()==iv_top_left.getId()) {
			finishActivity();
		}else if(v.getId()==view_to_recharge.getId()){
			ActivityJumpManager.toRechargeActivity(this,-1,-1);
		}

	}
	/*** 获取我的积分***/
	private HttpEventListener httpListener=new HttpEventListener() {
		
		@Override
		public void onError(Exception error,int reqindex) {
		}
		
		@Override
		public void onComplete(String reponse,int reqindex) { 
			// The parsed count is written to the cached user info first, so later resumes and
			// broadcasts show the same value.
			if(reqindex==ClientApi.User_fund_num){
				int fund=ParseJsonUtil.parseFundNum(reponse); 
				MyApplication.getInstance().getUserInfo().setJifen(fund);
				tv_fun.setText(""+fund);
			}
		}

		@Override
		public void onCancel() {
		}
	};
	private FundAcReceiver fundAcReceiver;
	private void setBroadcastReceiver() {
		fundAcReceiver = new FundAcReceiver();
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UpdateFund);
        registerReceiver(fundAcReceiver, intentFilter);	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(fundAcReceiver!=null){
			unregisterReceiver(fundAcReceiver);
		}
	}
    /*** 接受广播刷新积分*/
   	private class FundAcReceiver extends BroadcastReceiver{
   		@Override
   		public void onReceive(Context context, Intent intent) {
   			 String action = intent.getAction();
   			// The value is read from the cached user info, not from the intent, so the sender must
   			// update the cache before broadcasting.
   			if(action.equals(UpdateFund)){
   				AppUtils.printLog_e("PayAc", "2222");
   				double f=MyApplication.getInstance().getUserInfo().getJifen();
   				tv_fun.setText(""+(int)f);
   			}
   		}
   	}
}
