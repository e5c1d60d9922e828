package com.dalralio.musictherapy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.RecordAdapter;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.Record;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试记录: one patient's hearing test records (junior_test_info), for the doctor's patient page.
 * Page-based from 1; a pull-down reloads page 1, a pull-up asks for the next page. A record
 * opens its results, without uploading them.
 */
public final class TestRecordFragment extends Fragment {
	private boolean isRefreshDown = true;
	private int rp_start = 1;
	private List<Record> list = new ArrayList<Record>();
	private Activity mActivity;
	private RecordAdapter adapter;
	private String useruid = "";
	private String usercuid = "";  //该患者id
	private PullToRefreshListView pull_lv;
	private LoadTipView loadView;

	public static TestRecordFragment newInstance(String uid, String cuid) {
		TestRecordFragment fragment = new TestRecordFragment();
		Bundle args = new Bundle();
		args.putString("uid", uid);
		args.putString("cuid", cuid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		if (getArguments() != null) {
			useruid = getArguments().getString("uid");
			usercuid = getArguments().getString("cuid");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.test_record_fragment, null);

		pull_lv = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
		pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new RecordAdapter(mActivity, list);
		pull_lv.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		pull_lv.setOnItemClickListener(itemClick);

		loadView = (LoadTipView) view.findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);

		// The views the reply fills exist from here on.
		if (list.size() == 0) {
			loadView.showLoading();
			isRefreshDown = true;
			rp_start = 1;
			set_list();
		}
		return view;
	}

	private OnItemClickListener itemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// The pull-to-refresh list counts its header row as position 0.
			if (position < 1 || position > list.size()) return;
			ActivityJumpManager.toTestResultsActivity(mActivity, ActivityJumpManager.requestCode_to_testResults,
					list.get(position - 1), false);
		}
	};

	protected void set_list() {
		String urlString = ClientApi.new_TestRecord;
		RequestParams params = new RequestParams();
		// The records asked for are the patient's (cuid).
		params.put("uid", usercuid);
		params.put("page", rp_start);
		params.put("pagesize", "10");
		ClientApi.httpPostRequest(urlString, 15, params, httpListener);
	}

	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onComplete(String reponse, int reqindex) {
			if (reqindex == 15) {
				setData(reponse);
			}
		}

		@Override
		public void onError(Exception e, int i) {
			if (i == 15) {
				if (isRefreshDown) {
					list.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFail();
				} else {
					rp_start = rp_start - 1;
				}
				pull_lv.onRefreshComplete();
			}

			if (e instanceof NetWorkException) {
				AppUtils.ShowToast(mActivity, getString(R.string.not_network));
			} else {
				AppUtils.ShowToast(mActivity, getString(R.string.link_fall));
			}
		}

		@Override
		public void onCancel() {
		}
	};

	protected void setData(String reponse) {
		if (isRefreshDown) {
			list.clear();
		}
		List<Record> ListTs = ParseJsonUtil.parseRecordfragment(reponse);
		if (ListTs != null && ListTs.size() > 0) {
			list.addAll(ListTs);
		} else if (!isRefreshDown) {
			rp_start = rp_start - 1;
			AppUtils.ShowToast(mActivity, getString(R.string.l_no_more_data));
		}

		adapter.notifyDataSetChanged();
		pull_lv.onRefreshComplete();
		if (list.size() == 0)
			loadView.showEmpty(getString(R.string.no_detail));
		else
			loadView.hide();
	}

	private OnRefreshListener2<ListView> orderOnRefresh = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = true;
			rp_start = 1;
			set_list();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = false;
			rp_start = rp_start + 1;
			set_list();
		}
	};
}
