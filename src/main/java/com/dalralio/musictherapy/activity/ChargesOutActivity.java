/*
 * Shows the user's balance and points, and refreshes them from the "Chargesupdate" endpoint each
 * time the screen resumes. The reply is written into the shared UserInfo and then into tv_jifun
 * and tv_balance. One click listener routes the back button, exchange, detail and cash-out rows.
 * The cash-out row opens a popup that is built once; its options go through viewClick. cash_out
 * relies on the balance stored by the most recent update.
 */
package com.dalralio.musictherapy.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.UserInfo;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.widget.MyIosDialog;
import com.dalralio.musictherapy.widget.TopBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargesOutActivity extends BaseActivity {

	private TopBarView top_bar;
	private ImageView iv_top_left;

	private LinearLayout ll_detail;
	private LinearLayout ll_cash_out;
	private TextView tv_jifun;
	private TextView tv_exchange;
	private TextView tv_balance;
	private String is_doctor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargesout_activity);
		findview();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume rather than onCreate refetches the figures whenever the user
		// returns from the recharge, detail or cash-out screens.
		update_num();
	}
	private void update_num(){
		UserInfo info = MyApplication.getInstance().getUserInfo();
		String urlString = ClientApi.Geturl("Chargesupdate");
		RequestParams params = new RequestParams();
		params.put("uid", info.getUid());
		// Request index 61 is the only one onComplete acts on.
		ClientApi.httpPostRequest(urlString, 61, params, httpListener);
	}
	private void findview(){
		top_bar = (TopBarView) findViewById(R.id.top_bar);
		top_bar.setTitle(getString(R.string.top_charges));
		iv_top_left = top_bar.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(viewOnClickListener);
		
		ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
		ll_cash_out = (LinearLayout) findViewById(R.id.ll_cash_out);
		ll_detail.setOnClickListener(viewOnClickListener);
		ll_cash_out.setOnClickListener(viewOnClickListener);
		
		tv_jifun = (TextView) findViewById(R.id.tv_jifun);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_exchange = (TextView) findViewById(R.id.tv_exchange);
		tv_exchange.setOnClickListener(viewOnClickListener);
		
		// Read once when the views are built; later changes to UserInfo are not seen by the click
		// checks until the activity is recreated.
		is_doctor = MyApplication.getInstance().getUserInfo().getIs_doctor();
	}
	
	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onComplete(String reponse, int reqindex) {
			AppUtils.printLog_d("ChargesOutActivity", "reponse:" + reponse);
			if(reqindex == 61){
				try {
					// Figures come from the nested "data" object; optDouble falls back to 0 when
					// "fund_avalible" is absent or not numeric.
					JSONObject jsonObject = new JSONObject(reponse).getJSONObject("data");
					// The update is stored in the shared UserInfo before the text views are set,
					// so cash_out later reads the same balance shown on screen.
					UserInfo info = MyApplication.getInstance().getUserInfo();
					info.setBalance(jsonObject.optString("balance"));
					info.setJifen(jsonObject.optDouble("fund_avalible", 0));
					tv_jifun.setText(String.valueOf(info.getJifen()));
					tv_balance.setText(info.getBalance());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onError(Exception e, int reqindex) {
			AppUtils.printLog_d("ChargesOutActivity", "e:" + e.toString());
			if (e instanceof NetWorkException) {
				AppUtils.ShowToast(ChargesOutActivity.this,
						getString(R.string.not_network));
			} else {
				AppUtils.ShowToast(ChargesOutActivity.this,
						getString(R.string.link_fall));
			}
		}

		@Override
		public void onCancel() {
		}
	};
	
	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == top_bar.getIv_left().getId()) {
				finishActivity();
			}else if(v.getId() == tv_exchange.getId()){
				ActivityJumpManager.toRechargeActivity(ChargesOutActivity.this, -1, -1);
			}else if(v.getId() == ll_cash_out.getId()){
				// top_bar is passed as the parent view for the popup.
				showDialogSelectedPay(top_bar);
			}else if(v.getId() == ll_detail.getId()){
				// Only users whose is_doctor value is "1" can open the incoming-records list (type
				// 1); everyone else gets a toast.
				if(is_doctor.equals("1")){
					ActivityJumpManager.toChargesDetailActivity(ChargesOutActivity.this, 1);
				}else{
					Toast.makeText(ChargesOutActivity.this, "非医生用户不可查看", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	private View.OnClickListener viewClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The popup is dismissed before any option is handled; cancel has no case, so it only
			// closes the popup.
			myPwDismiss();
			switch (v.getId()) {
			case R.id.tv_photograph:
				if(is_doctor.equals("1")){
					cash_out();
				}else{
					Toast.makeText(ChargesOutActivity.this, "仅供科研使用申请", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.tv_gallery:
				ActivityJumpManager.toRechargeActivity(ChargesOutActivity.this, -1, -1);
				break;
			}
		}
	};
	
	private MyIosDialog myPwDialog;
	public void showDialogSelectedPay(View parentView) {
		// The popup is inflated and wired on first use only; later calls reuse and reshow the same
		// dialog.
		if (myPwDialog == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.popup_photo, null);
			TextView tv_photograph = (TextView) view.findViewById(R.id.tv_photograph);
			TextView tv_gallery = (TextView) view.findViewById(R.id.tv_gallery);
			TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			LinearLayout ll_blance = (LinearLayout) view.findViewById(R.id.ll_balance);
			// The balance row and the research option are hidden, so the visible choices are
			// exchange and cancel.
			ll_blance.setVisibility(View.GONE);
			tv_photograph.setText("科研数据");
			tv_photograph.setVisibility(View.GONE);
			tv_gallery.setText("换购积分");
			tv_photograph.setOnClickListener(viewClick);
			tv_gallery.setOnClickListener(viewClick);
			tv_cancel.setOnClickListener(viewClick);
			myPwDialog = new MyIosDialog(this, parentView, view);
		}
		myPwDialog.showPop();
	}

	private void myPwDismiss() {
		if (myPwDialog != null) {
			myPwDialog.dismiss();
		}
	}
	protected void cash_out(){
		String balance = MyApplication.getInstance().getUserInfo().getBalance();
		// The stored balance string is parsed as a double, so "12.50" gives 12.5, which is
		// positive, and opens cash-out with the string; "0" shows the zero-balance toast instead.
		if(Double.valueOf(balance)>0){
			ActivityJumpManager.toCashOutActivity(ChargesOutActivity.this,balance);
		}else{
			Toast.makeText(ChargesOutActivity.this, "当前余额为0", Toast.LENGTH_SHORT).show();
		}
	}
}
