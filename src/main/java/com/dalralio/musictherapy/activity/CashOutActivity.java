/*
 * Lets the user ask to withdraw part of their balance to a payment account they enter. The balance
 * arrives as the string extra "cash_can", is shown as text, and is parsed only on submit. The
 * submit handler checks the account and the amount. check_num parses the amount into the field d,
 * which the handler then compares with the balance before opening a confirm dialog. Confirming
 * sends request 52 with the uid, account and amount, and the JSON "result" of the reply decides
 * the toast before the screen closes.
 */
package com.dalralio.musictherapy.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.widget.TopBarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */
public class CashOutActivity extends BaseActivity {

	private TopBarView top_bar;
	private ImageView iv_top_left;
	private TextView tv_right;
	private TextView tv_post;
	private TextView tv_balance;
	private EditText et_account;
	private EditText et_num;
	
	/**
	 * Kept as the raw string so it can be shown unchanged and parsed with Double.valueOf at submit
	 * time.
	 */
	private String cash_can;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashout_activity);
		findview();
		cash_can  = getIntent().getStringExtra("cash_can");
		tv_balance.setText(cash_can);
	}
	
	private void findview(){
		top_bar = (TopBarView) findViewById(R.id.top_bar);
		top_bar.setTitle(getString(R.string.top_cashout));
		iv_top_left = top_bar.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(viewOnClickListener);
		
		tv_right = top_bar.getTv_right();
		tv_right.setText("申请记录");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(viewOnClickListener);
		
		et_account = (EditText) findViewById(R.id.et_account);
		et_num = (EditText) findViewById(R.id.et_num);
		tv_post = (TextView) findViewById(R.id.tv_post);
		tv_post.setOnClickListener(viewOnClickListener);
		
		tv_balance = (TextView) findViewById(R.id.tv_balance);
	}
	
	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (arg0.getId() == tv_right.getId()) {
				// The top-right action opens the charges-detail screen with the argument 2.
				ActivityJumpManager.toChargesDetailActivity(CashOutActivity.this, 2);
			}else if(arg0.getId() == top_bar.getIv_left().getId()) {
				finishActivity();
			}else if(tv_post.getId() == arg0.getId()){
				// The trim makes a whitespace-only account count as empty.
				if(et_account.getText().toString().trim().equals("")){
					AppUtils.ShowToast(CashOutActivity.this, "请输入支付宝账号");
					return;
				}
				
				String num = et_num.getText().toString().trim();
				if(num.equals("")){
					AppUtils.ShowToast(CashOutActivity.this, "请输入提现金额");
					return;
				}
				
				// check_num both validates the amount and leaves the parsed value in d, which the
				// next lines read, so it must run first. With a balance of "100": "50.5" opens the
				// dialog, "150" gets the too-large toast, and "abc" gets the invalid-amount toast.
				if(check_num(num)){
					double balance = Double.valueOf(cash_can);
					// Only an amount above the balance is rejected, so withdrawing exactly the
					// whole balance passes.
					if(balance<d){
						Toast.makeText(CashOutActivity.this, "提现金额不能大于余额", Toast.LENGTH_SHORT).show();
						return;
					}
					showDailog();
				}else{
					Toast.makeText(CashOutActivity.this, "请正确输入提现金额", Toast.LENGTH_SHORT).show();
					return;
				}
				
				
			}
		}
	};
	
	//监听响应
	private HttpEventListener httpListener = new HttpEventListener() {
		
		@Override
		public void onError(Exception error, int request_num) {
			if (error instanceof NetWorkException) {
				AppUtils.ShowToast(CashOutActivity.this, getString(R.string.not_network));
			}else {
				AppUtils.ShowToast(CashOutActivity.this, getString(R.string.link_fall));
			}
		}
		
		@Override
		public void onComplete(String response, int request_num) {
			// Every response is logged before it is parsed.
			AppUtils.printLog_d("aaa", "aaa----"+response);
			JSONObject root;
			try {
				
				if(52==request_num){
					root = new JSONObject(response);
					// optString returns an empty string when "result" is missing, so a missing
					// field gives the failure toast rather than an exception.
					String result = root.optString("result");
					if(result.equals("SUCCESS")){
						Toast.makeText(CashOutActivity.this, "提交成功",Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(CashOutActivity.this, "提交失败",Toast.LENGTH_LONG).show();
					}
					// If the response is not valid JSON, the catch only prints the stack trace, so
					// no toast appears and the screen stays open.
					finishActivity();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel() {
			
		}
	};
	private Dialog myDialog;
	protected void showDailog() {
		// Any earlier confirm dialog is dismissed before a new one replaces it.
		if(myDialog!=null)
			myDialog.dismiss();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_cash, null);
		
		TextView tv_tishi = (TextView) view.findViewById(R.id.tv_tishi);
		tv_tishi.setText("请再次确认支付账号!");
		LinearLayout ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				myDialog.dismiss();
			}
		});
		
		// This local view is the dialog's own confirm button, separate from the activity's tv_post
		// field.
		TextView tv_post = (TextView) view.findViewById(R.id.tv_post);
		tv_post.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// post_cash reads the two edit texts again at the moment this button is tapped.
				myDialog.dismiss();
				post_cash();
			}
		});
		
		//取得屏幕分辨率
		myDialog = new Dialog(this);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Integer math sets the width to four fifths of the screen: a 1080 px wide screen gives
		// 864 px.
		myDialog.addContentView(view, new LinearLayout.LayoutParams(dm.widthPixels * 4/5, LinearLayout.LayoutParams.FILL_PARENT));
		myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		myDialog.show();
	}

	protected void post_cash() {
		String urlString = ClientApi.Geturl("CashOut");
		int request_num = 52;
		RequestParams params = new RequestParams();
		params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
		// Both values are trimmed, the same way the validation step trims them.
		params.put("payment", et_account.getText().toString().trim());
		params.put("money", et_num.getText().toString().trim());
		ClientApi.httpPostRequest(urlString,request_num, params, httpListener);
	}
	
	/**
	 * Holds the last amount parsed by check_num; it is shared between check_num and the submit
	 * handler.
	 */
	private double d;
	protected boolean check_num(String str) {
		// Reset before parsing, so a failed parse such as "12a" leaves -1 instead of an earlier
		// amount, and close stays false.
		d = -1.0f;  
		boolean close = false;
        try {  
            d = Double.valueOf(str); 
            close = true;
        } catch (Exception e) {  
        	
        }  
        return close;  
	}

}
