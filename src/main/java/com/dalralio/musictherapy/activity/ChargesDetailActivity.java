/*
 * Shows a paged, pull-to-refresh list of charge records: incoming when the "type" extra is 1,
 * outgoing when it is 2. onCreate builds the views, shows the loading tip and sends the first
 * request. set_list posts uid, start and limit to the endpoint for the current type. httpListener
 * parses each reply into the shared list that the adapter displays. orderOnRefresh sets
 * isRefreshDown and rp_start before every later request, and these decide whether new rows replace
 * the list or are added to it.
 */
package com.dalralio.musictherapy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.ChargesDetailAdapter;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.ChargesDetail;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class ChargesDetailActivity extends BaseActivity {
	
	private int type;
	private LoadTipView loadView;
	private TopBarView top_bar;
	private ImageView iv_top_left;
	private LinearLayout ll_top;
	private TextView tv_people_num;
	private TextView tv_cash_num;
	private PullToRefreshListView lv_list;
	public List<ChargesDetail> list = new ArrayList<ChargesDetail>();
	private ChargesDetailAdapter adapter;
	private boolean isRefreshDown = true;//刷新是否是下拉（重置）
	/**
	 * Offset of the first record requested: 0 on pull-down, and the current list size on pull-up.
	 */
	private int rp_start = 0;
	/**
	 * Page size sent as "limit" on every request, both reset and load-more.
	 */
	private int rp_limit = 15;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargesdetail_activity);
		// Read before findview and set_list, since both branch on it for the title, header, URL
		// and request index.
		type = getIntent().getIntExtra("type", 0);
		findview();
		loadView.showLoading();
		set_list();
	}
	
	private void set_list(){
		String urlString = "";
		int request_num = 0;
		// request_num tags the request so the listener's onComplete and onError only handle
		// replies tagged 43 or 44.
		if(type == 1){
			urlString = ClientApi.Geturl("ChargesIn");
			request_num = 43;
		}
		if(type == 2){
			urlString = ClientApi.Geturl("ChargesOut");
			request_num = 44;
		}
		RequestParams params = new RequestParams();
		params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ClientApi.httpPostRequest(urlString, request_num, params, httpListener);
	}
	
	private void findview(){
		top_bar = (TopBarView) findViewById(R.id.top_bar);
		if(type == 1){
			top_bar.setTitle(getString(R.string.top_cash_detail));
			// The people and cash header exists only for incoming records; its two TextViews are
			// passed to parseChargesIn along with the response.
			ll_top = (LinearLayout) findViewById(R.id.ll_top);
			ll_top.setVisibility(View.VISIBLE);
			tv_people_num = (TextView) findViewById(R.id.tv_people_num);
			tv_cash_num = (TextView) findViewById(R.id.tv_cash_num);
		}
		if(type == 2){
			top_bar.setTitle("提现记录");
		}
		iv_top_left = top_bar.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(viewOnClickListener);
		lv_list = (PullToRefreshListView) findViewById(R.id.pull_lv);
		// BOTH lets the user pull down to reset the list and pull up to load the next page, both
		// handled by orderOnRefresh.
		lv_list.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new ChargesDetailAdapter(this, list,type);
		lv_list.setAdapter(adapter);
		lv_list.setOnRefreshListener(orderOnRefresh);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setCanLoadAgain(false);
		loadView.setRelevanceView(lv_list);
	}
	
	private HttpEventListener httpListener = new HttpEventListener() {
		
		protected void setData(String reponse, int reqindex) {
			// A pull-down reply replaces all rows, while a pull-up reply keeps the loaded rows and
			// adds the new page after them.
			if(isRefreshDown)
				list.clear();
			List<ChargesDetail> ListTs = null;
			if (type == 1) {
				ListTs = ParseJsonUtil.parseChargesIn(reponse, tv_people_num, tv_cash_num);
			}
			if (type == 2) {
				ListTs = ParseJsonUtil.parseChargesOut(reponse);
			}
			// An empty or null page on pull-up means there is nothing further to load, so a toast
			// is shown; on pull-down it falls through to the empty state below.
			if (ListTs != null&&ListTs.size()>0) {
				list.addAll(ListTs);
			} else if(!isRefreshDown) {
				AppUtils.ShowToast(ChargesDetailActivity.this,
						getString(R.string.l_no_more_data));
			}
			adapter.notifyDataSetChanged();
			// Ends the refresh animation whether or not rows were added.
			lv_list.onRefreshComplete();
			// The empty view depends on the whole list, not the last page: a pull-up that returns
			// nothing after 15 rows are loaded leaves those rows visible.
			if (list.size() == 0) {
				if (type == 1) {
					loadView.showEmpty("暂无余额记录", R.drawable.default_record);
				}
				if (type == 2) {
					loadView.showEmpty("你还没有提现记录", R.drawable.default_record);
				}
				return;
			}
			loadView.hide();
		}

		@Override
		public void onComplete(String reponse, int reqindex) {
			AppUtils.printLog_d("aaa", "aaa----" + reponse);
			if(reqindex == 43||reqindex == 44){
				setData(reponse, reqindex);
			}
		}

		@Override
		public void onError(Exception e, int reqindex) {
			if(reqindex == 43||reqindex == 44){
				// A failed reset clears the old rows and shows the failure view; a failed pull-up
				// keeps what is already loaded.
				if(isRefreshDown){
					list.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFail();
				}
				lv_list.onRefreshComplete();
			}
			// The toast is chosen by exception class for any request index, including ones not
			// matched above.
			if (e instanceof NetWorkException) {
				AppUtils.ShowToast(ChargesDetailActivity.this,
						getString(R.string.not_network));
			} else {
				AppUtils.ShowToast(ChargesDetailActivity.this,
						getString(R.string.link_fall));
			}
		}
		@Override
		public void onCancel() {
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = true;
			rp_start = 0;
			set_list();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = false;
			// With 30 rows loaded, the next request is start=30, limit=15.
			rp_start = list.size();
			AppUtils.printLog_d("aaa", rp_start+"-----------");
			set_list();
		}
	};
	
	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == top_bar.getIv_left().getId()) {
				finish();
			}
		}
	};
}
