/*
 * Lists the cure plans a user can buy and routes them toward purchase or recharge. onCreate shows
 * the loading tip and sends two requests, fund (14) and plan list (46), which both report to the
 * shared httpListener; it branches on the request number. The list reply refills data, which the
 * adapter wraps, and switches loadView to its empty or hidden state. Tapping a row closes this
 * screen and opens the buying screen for that CureInfo. Adapter callbacks can instead open a
 * recharge or buy dialog held in the single myDialog field, and confirming a purchase sends
 * request 47.
 */
package com.dalralio.musictherapy.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.BuyCureAdapter;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.CureInfo;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.DialogUtil;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

/**
 * 治疗方案选购
 */
public class BuyCureActivity extends BaseActivity implements BuyCureAdapter.BuyCureCallBack {
	
	/**
	 * Owned by the activity and handed to the adapter in findview; it is cleared and refilled in
	 * place, so the adapter only shows changes after notifyDataSetChanged.
	 */
	private List<CureInfo> data = new ArrayList<CureInfo>();
	private BuyCureAdapter adapter;
	private ListView lv_list;
	
	private LoadTipView loadView;
	private TextView tv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_cure);
		findview();
		// The loading tip stays up until the list reply (46) or its error reaches httpListener.
		loadView.showLoading();
		get_fun();
		getData();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	private void findview(){
		lv_list = (ListView) findViewById(R.id.lv_list);
		adapter = new BuyCureAdapter(this, data);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(itemClick);
		
		loadView = (LoadTipView) findViewById(R.id.loadView);
		// A failed or empty load offers neither pull-to-refresh nor a retry, so the user has to
		// leave and reopen the screen.
		loadView.setEmptyCanPullRefresh(false);
		loadView.setCanLoadAgain(false);
		loadView.setRelevanceView(lv_list);
		
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(viewOnClickListener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes at once and consumes the event; every other key falls through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	
	
	private void getData(){
		RequestParams rps = new RequestParams();
		String url = ClientApi.Geturl("cureList");
		// The request carries no parameters; code 46 is what onComplete and onError test to
		// recognise the list reply.
		ClientApi.httpPostRequest(url, 46, rps, httpListener);
	}
	
	@Override
	public void showRechargeDailog_callback(int chapterJiFen, int userJiFen) {
		showRechargeDailog(chapterJiFen, userJiFen);
	}
	
	
	@Override
	public void showBuyDailog_callback(String id, int chapterJiFen, int userJiFen) {
		showBuyDailog(id, chapterJiFen, userJiFen);
		
	}
	
	private AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Closes this screen and then hands the tapped row's CureInfo to the buying screen.
			finishActivity();
			CureInfo cureInfo = data.get(position);
			ActivityJumpManager.toBuyingActivity(BuyCureActivity.this, cureInfo);
		}
	};
	
	/**
	 * Shared by both dialog builders; each dismisses whatever it holds before replacing it, so at
	 * most one dialog is showing.
	 */
	private Dialog myDialog;
	private void get_fun(){
		String url = ClientApi.Geturl("User_fund");
		RequestParams params = new RequestParams();
		// Relies on MyApplication already holding a user info object to supply the uid.
		params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
		ClientApi.httpPostRequest(url, 14, params, httpListener);
	}
	
	private void showRechargeDailog(final int chapterJiFen, final int userJiFen){
		if (myDialog!=null) {
			myDialog.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_tishi);
		tv.setText("购买此治疗方案需要"+chapterJiFen+"积分，\n您目前剩余："+userJiFen+"积分。\n是否先去充值？");
		myDialog = DialogUtil.createOkCancleDialog2(view, BuyCureActivity.this, "提示", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// Both point amounts are passed on so the recharge screen knows the cost and the
				// current balance.
				ActivityJumpManager.toRechargeActivity(BuyCureActivity.this, chapterJiFen, userJiFen);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}
	
	private void showBuyDailog(final String id, final int chapterJiFen, final int userJiFen){
		if (myDialog!=null) {
			myDialog.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_tishi);
		tv.setText("购买此治疗方案需要"+chapterJiFen+"积分，\n您目前有："+userJiFen+"积分。\n确定购买？");
		myDialog = DialogUtil.createOkCancleDialog2(view, BuyCureActivity.this, "提示", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The purchase request is sent first and the dialog is then dismissed; the result
				// arrives later in httpListener under code 47.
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
		ClientApi.httpPostRequest(url, 47, params, httpListener);
	}
	
	//监听响应
	private HttpEventListener httpListener = new HttpEventListener() {
		
		@Override
		public void onError(Exception error, int request_num) {
			// Only a failed list request clears the rows and shows the fail state; every failure,
			// including fund and purchase, gets a toast chosen by the exception type.
			if(46==request_num){
				data.clear();
				adapter.notifyDataSetChanged();
				loadView.showLoadFail();
			}
			if (error instanceof NetWorkException) {
				AppUtils.ShowToast(BuyCureActivity.this, getString(R.string.not_network));
			}else {
				AppUtils.ShowToast(BuyCureActivity.this, getString(R.string.link_fall));
			}
		}
		
		@Override
		public void onComplete(String response, int request_num) {
			if(46==request_num){
				// A null or empty parse result leaves data empty, so the empty tip is shown. For
				// example, a parse that returns three plans gives three rows and hides the tip.
				List<CureInfo> ListTs = ParseJsonUtil.parseCureList(response);
				data.clear();
				if(ListTs!=null &&ListTs.size()>0)
					data.addAll(ListTs);
				adapter.notifyDataSetChanged();
				if (data.size()==0) {
					loadView.showEmpty(getString(R.string.l_no_related_data));
				}else {
					loadView.hide();
				}
			}else{
				// Stores the parsed points on the shared user info, which BuyingActivity reads
				// later to choose between its buy and recharge dialogs.
				if(request_num == 14){
					int jifen = ParseJsonUtil.parseFundNum(response);
					MyApplication.getInstance().getUserInfo().setJifen(jifen);
				}
				
			}
			// This test sits outside the chain above: a 47 reply passes through the else branch,
			// fails the 14 test, and is handled here, where the screen closes after either toast.
			if(47==request_num){
				if(ParseJsonUtil.parseCureBuyed(response)){
					Toast.makeText(BuyCureActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
					
				}else{
					Toast.makeText(BuyCureActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
					
				}
				finishActivity();
			}
		}

		@Override
		public void onCancel() {
			
		}
	};
	
	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Only the back text view is registered with this listener.
			if (tv_back.getId() == arg0.getId()) {
				finish();
			}
		}
	};
}
