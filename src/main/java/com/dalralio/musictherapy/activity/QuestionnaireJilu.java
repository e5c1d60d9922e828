/*
 * Shows the signed-in user's past questionnaire results as a paged list that is fetched from the
 * server and drawn through QuestionRecordAdapter. A pull-down reloads from page 1 and replaces the
 * rows. A pull-up asks for the next page and appends its rows. Both gestures go through set_list,
 * and the reply comes back to httpListener tagged with request index 15. The flag isRefreshDown
 * and the counter rp_start are set before each request and read again when the reply arrives, so
 * they decide whether rows are replaced or appended and whether the page is stepped back.
 */
package com.dalralio.musictherapy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.QuestionRecordAdapter;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.QuestionTestRecord;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireJilu extends BaseActivity {

	private TopBarView top_bar;
	private ImageView iv_top_left;
	private PullToRefreshListView pull_lv;
	private LoadTipView loadView;
	private List<QuestionTestRecord> list = new ArrayList<QuestionTestRecord>();
	private QuestionRecordAdapter adapter;

	/**
	 * True means the next reply replaces the list, and false means it is appended. setData and
	 * onError both read it to choose their branch.
	 */
	private boolean isRefreshDown = true;
	/**
	 * Sent as "page". Pull-down resets it to 1 and pull-up advances it by one before requesting;
	 * a pull-up that fails or finds no rows steps it back.
	 */
	private int rp_start = 1;// 由1开始
	private int rp_limit = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionnaire_jilu);
		findview();
		loadView.showLoading();
		set_list();
	}

	// 初始化界面
	private void findview() {
		top_bar = (TopBarView) findViewById(R.id.top_bar);
		top_bar.setTitle(getString(R.string.questionnaireJilu));

		iv_top_left = top_bar.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);

		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(viewOnClickListener);

		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		// BOTH enables pull-down and pull-up, and each one ends up in orderOnRefresh.
		pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new QuestionRecordAdapter(QuestionnaireJilu.this, list);
		pull_lv.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		// The empty state still lets the user pull to refresh, and the tip view is tied to the
		// list view it covers.
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
	}

	// 设置数据刷新操作
	private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = true;
			rp_start = 1;
			set_list();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = false;
			rp_start++;
			set_list();
			// The pull-up spinner is closed after 1000 ms whether or not the reply has arrived
			// yet; setData and onError also close it when they run.
			pull_lv.postDelayed(new Runnable() {
				@Override
				public void run() {
					pull_lv.onRefreshComplete();
				}
			}, 1000);
		}
	};


	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == top_bar.getIv_left().getId()) {
				finishActivity();
			}
		}

	};

	// 设置数据
	protected void set_list() { 
		String urlString = ClientApi.new_QuestionTestRecord;
		RequestParams params = new RequestParams();
		params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
		params.put("page", rp_start);
		params.put("pagesize", "5");
		// The index 15 is the tag that onComplete and onError compare against to route this reply.
		ClientApi.httpPostRequest(urlString, 15, params, httpListener);
	}

	protected void setData(String reponse) {
		// The list is cleared before parsing, so a reload replaces the rows while a pull-up adds
		// to them.
		if (isRefreshDown) {
			list.clear();
		}
		List<QuestionTestRecord> ListTs = ParseJsonUtil.parseQuestionRecord(reponse);
		AppUtils.printLog_e("NIDONGD", ListTs.size()+"");
		if (ListTs != null && ListTs.size() > 0) {
			list.addAll(ListTs);
		} else if (!isRefreshDown) {
			rp_start = rp_start - 1;
			AppUtils.ShowToast(this, getString(R.string.l_no_more_data));
		}
		adapter.notifyDataSetChanged();
		pull_lv.onRefreshComplete();
		// The view is chosen after merging, so an empty first page shows the no-detail message,
		// while an empty pull-up keeps the rows already shown.
		if (list.size() == 0) {
			loadView.showEmpty(getString(R.string.no_detail));
		} else {
			loadView.hide();
		}
	}

	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onError(Exception error, int reqindex) {
			if (reqindex == 15) {
				// A failed reload drops the old rows and shows the failure view. A failed pull-up
				// keeps the rows already shown and steps the page back.
				if (isRefreshDown) {
					list.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFail();
				} else {
					rp_start = rp_start - 1;
				}
				pull_lv.onRefreshComplete();
			}
			// This toast is shown for every error, whatever its request index.
			if (error instanceof NetWorkException) {
				AppUtils.ShowToast(QuestionnaireJilu.this, getString(R.string.not_network));
			} else {
				AppUtils.ShowToast(QuestionnaireJilu.this, getString(R.string.link_fall));
			}

		}

		@Override
		public void onComplete(String reponse, int reqindex) {
			AppUtils.printLog_e("", reponse);
			if (reqindex == 15) {
				setData(reponse);
			}

		}

		@Override
		public void onCancel() {

		}
	};
}
