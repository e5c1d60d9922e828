/*
 * Shows the current user's paged records, fetched by a POST carrying uid, start and limit.
 * Pull-down reloads from offset 0 and replaces the list; pull-up requests from the number already
 * loaded and appends. Responses arrive on httpListener and go to setData, which updates the
 * adapter, ends the refresh animation and switches the load view between empty and hidden. Tapping
 * a row opens that record's test results, and a resultCode_to_cure reply from that screen closes
 * this one as well.
 */
package com.dalralio.musictherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.RecordAdapter;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.Record;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class RecordingActivity extends BaseActivity implements
		View.OnClickListener {

	// 标题栏
	private TopBarView top_view;
	private ImageView iv_top_left;
	private PullToRefreshListView pull_lv;
	private RecordAdapter adapter;
	/**
	 * True for a replacing load (first load or pull-down), false for an append; setData and the
	 * error handler branch on it.
	 */
	private boolean isRefreshDown = true;
	/**
	 * Offset sent as "start": 0 on pull-down, the loaded count on pull-up.
	 */
	private int rp_start = 0;
	/**
	 * Page size sent as "limit" on every request.
	 */
	private int rp_limit = 15;
	private LoadTipView loadView;
	
	/**
	 * Backing list shared with the adapter, so changes here show after notifyDataSetChanged.
	 */
	private List<Record> list = new ArrayList<Record>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recording_activity);
		initview();
		//获取数据
		loadView.showLoading();
		set_list();
	}
	
	private void initview() {
		top_view = (TopBarView) findViewById(R.id.top_view);
		top_view.setTitle(getString(R.string.recording_top));
		iv_top_left = top_view.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(this);

		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		// Both directions are enabled: pull-down triggers a reload and pull-up loads the next
		// page.
		pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new RecordAdapter(this, list);
		pull_lv.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		pull_lv.setOnItemClickListener(itemClick);
		//加载视图控制
		loadView = (LoadTipView) findViewById(R.id.loadView);
		// Reloading by pulling still works while the empty-state view is shown.
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row positions from the list view are one ahead of list indices, so position 1 maps
			// to list.get(0).
			Record r = list.get(position-1);
			ActivityJumpManager.toTestResultsActivity(RecordingActivity.this,ActivityJumpManager.requestCode_to_testResults,r,false);
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> orderOnRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = true;
			rp_start = 0;
			set_list();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = false;
			// Example: with 15 records loaded, pull-up sends start=15 and limit=15 for the next
			// page.
			rp_start = list.size();
			set_list();
		}

	};
	
	
	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onComplete(String reponse, int reqindex) {
			// Logs every raw response before checking which request it belongs to.
			AppUtils.printLog_e("", reponse);
			if (reqindex == ClientApi.Record_num) {
				setData(reponse);
			}
		}

		@Override
		public void onError(Exception e, int reqindex) {
			if (reqindex == ClientApi.Record_num) {
				// Only a replacing load clears the list and shows the failure view; a failed
				// append keeps the rows already shown.
				if (isRefreshDown) {
					list.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFail();
				}
				pull_lv.onRefreshComplete();
			}
			// The network or link error toast is shown for any failed request, not only record
			// loads.
			if (e instanceof NetWorkException) {
				AppUtils.ShowToast(RecordingActivity.this,
						getString(R.string.not_network));
			} else {
				AppUtils.ShowToast(RecordingActivity.this,
						getString(R.string.link_fall));
			}
		}

		@Override
		public void onCancel() {

		}

	};
	
	protected void set_list() {
		String urlString = ClientApi.Geturl("Record");
		RequestParams params = new RequestParams();
		params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ClientApi.httpPostRequest(urlString, ClientApi.Record_num, params,
				httpListener);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==iv_top_left.getId()){
			finishActivity();
		}
	}


	protected void setData(String reponse) {
		if (isRefreshDown) {
			list.clear();
		}
		// Example: an append that parses to no rows keeps the existing rows and toasts "no more
		// data"; a replacing load with no rows shows the empty view.
		List<Record> ListTs = ParseJsonUtil.parseRecord(reponse);
		if (ListTs != null && ListTs.size() > 0) {
			list.addAll(ListTs);
		} else if (!isRefreshDown) {
			AppUtils.ShowToast(this, getString(R.string.l_no_more_data));
		}
		adapter.notifyDataSetChanged();
		// Ends the pull animation on both the replace and append paths.
		pull_lv.onRefreshComplete();
		if (list.size() == 0) {
			loadView.showEmpty(getString(R.string.no_detail));
		} else {
			loadView.hide();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cure result from the test results screen closes this screen too; other results leave
		// it open.
		if (requestCode == ActivityJumpManager.requestCode_to_testResults && resultCode == ActivityJumpManager.resultCode_to_cure) {
			finish();
		}
	}
}
