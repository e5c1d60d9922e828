/*
 * Shows one cure plan received in the intent under "CureInfo" and lets the user buy it with
 * points. The buy button compares the points stored on the shared user info against the plan's
 * integral. When there are enough points, a confirm dialog sends purchase request 47; otherwise a
 * dialog offers to go to recharge first. Both dialogs share myDialog. The listener toasts the
 * purchase result and then closes the screen, while errors only toast.
 */
package com.dalralio.musictherapy.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.CureInfo;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.DialogUtil;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.widget.TopBarView;

/**
 * 购买治疗方案
 */
public class BuyingActivity extends BaseActivity {
	
	private TopBarView top_bar;
	private ImageView iv_top_left;
	private TextView tv_txt;
	private TextView tv_buy;
	
	private CureInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyingactivity);
		findview();
		setdate();
	}
	
	private void setdate() {
		// If the extra is absent, info stays null and the text view keeps its layout default.
		info = (CureInfo) getIntent().getSerializableExtra("CureInfo");
		if (info!=null) {
			tv_txt.setText("您选择的是为期"+info.getLimittime()+"天的治疗时间，"+info.getLimittime()+"天内您可以任意时间享受治疗服务。");
		}
	}

	private void findview() {
		top_bar = (TopBarView) findViewById(R.id.top_bar);
		// Restyles the shared top bar for this screen: a coloured background, a white title and
		// back icon, and the divider line hidden.
		top_bar.rl_top.setBackgroundColor(Color.parseColor("#F8C648"));
		top_bar.setTitle(getString(R.string.top_gobuying));
		top_bar.getTv_tital().setTextColor(Color.parseColor("#ffffff"));
		top_bar.line.setVisibility(View.GONE);
		iv_top_left = top_bar.getIv_left();
		iv_top_left.setImageResource(R.drawable.back_white);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(viewOnClickListener);
		
		tv_txt = (TextView) findViewById(R.id.tv_txt);
		
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		tv_buy.setOnClickListener(viewOnClickListener);
	}
	
	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Clicks are told apart by view id, and both the back icon and the buy button use this
			// listener.
			if (arg0.getId() == top_bar.getIv_left().getId()) {
				finishActivity();
			}else if(arg0.getId() == tv_buy.getId()){
				// Cast to int so it can be compared with the plan's integer cost.
				int userJiFen = (int)MyApplication.getInstance().getUserInfo().getJifen();
				int chapterJiFen = info.getIntegral();
				// A tie counts as enough points. With 100 points and a cost of 100, the buy dialog
				// opens; with 80 points, the recharge dialog opens instead.
				if(userJiFen>=chapterJiFen){
					showBuyDailog(info.getId(), chapterJiFen, userJiFen);
				}else{
					showRechargeDailog(chapterJiFen, userJiFen);
				}
			}
		}

	};
	
	private void showBuyDailog(final String id, final int chapterJiFen, final int userJiFen){
		// Dismisses any dialog already held, so the two builders never leave two dialogs open.
		if (myDialog!=null) {
			myDialog.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_tishi);
		tv.setText("购买此治疗方案需要"+chapterJiFen+"积分，\n您目前有："+userJiFen+"积分。\n确定购买？");
		myDialog = DialogUtil.createOkCancleDialog2(view, BuyingActivity.this, "提示", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request goes out before the dismiss; its outcome is reported to httpListener
				// under code 47.
				buying(id);
				myDialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}
	
	protected void buying(String id) {
		String url = ClientApi.Geturl("User_buy");
		RequestParams params = new RequestParams();
		params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
		params.put("package_id", id);
		// Code 47 is the only request number onComplete reacts to.
		ClientApi.httpPostRequest(url, 47, params, httpListener);
	}
	
	/**
	 * Single dialog slot shared by showBuyDailog and showRechargeDailog.
	 */
	private Dialog myDialog;
	private void showRechargeDailog(final int chapterJiFen, final int userJiFen){
		if (myDialog!=null) {
			myDialog.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_tishi);
		tv.setText("购买此治疗方案需要"+chapterJiFen+"积分，\n您目前剩余："+userJiFen+"积分。\n是否先去充值？");
		myDialog = DialogUtil.createOkCancleDialog2(view, BuyingActivity.this, "提示", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// Hands both the cost and the current points to the recharge screen.
				ActivityJumpManager.toRechargeActivity(BuyingActivity.this, chapterJiFen, userJiFen);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}
	
	//监听响应
		private HttpEventListener httpListener = new HttpEventListener() {
			
			@Override
			public void onError(Exception error, int request_num) {
				// A NetWorkException gets the no-network message; any other error gets the generic
				// link failure text.
				if (error instanceof NetWorkException) {
					AppUtils.ShowToast(BuyingActivity.this, getString(R.string.not_network));
				}else {
					AppUtils.ShowToast(BuyingActivity.this, getString(R.string.link_fall));
				}
			}
			
			@Override
			public void onComplete(String response, int request_num) {
				
				// The screen closes after either the success or the failure toast, so the user
				// returns to the previous screen in both cases.
				if(47==request_num){
					if(ParseJsonUtil.parseCureBuyed(response)){
						Toast.makeText(BuyingActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
						
					}else{
						Toast.makeText(BuyingActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
						
					}
					
					finishActivity();
				}
			}

			@Override
			public void onCancel() {
				
			}
		};
}
