package com.dalralio.musictherapy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.DateTimeUtil;
import com.dalralio.musictherapy.widget.LoadTipView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 治疗记录: one patient's treatment records (junior_play_info), for the doctor's patient page:
 * each row is a day (dateline, unix seconds) and the minutes treated that day (duration).
 * Page-based from 1; a pull-down reloads page 1, a pull-up asks for the next page.
 */
public final class TreatRecordFragment extends Fragment {
	private boolean isRefreshDown = true;
	private int rp_start = 1;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private Activity mActivity;
	private SimpleAdapter adapter;
	private String useruid = "";
	private String usercuid = "";  //该患者id
	private PullToRefreshListView pull_lv;
	private LoadTipView loadView;

	public static TreatRecordFragment newInstance(String uid, String cuid) {
		TreatRecordFragment fragment = new TreatRecordFragment();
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
		View view = inflater.inflate(R.layout.treat_record_fragment, null);

		pull_lv = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
		pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new SimpleAdapter(mActivity, list, R.layout.play_record_item,
				new String[]{"date", "minutes"}, new int[]{R.id.tv_date, R.id.tv_minutes});
		pull_lv.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);

		loadView = (LoadTipView) view.findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);

		if (list.size() == 0) {
			loadView.showLoading();
			isRefreshDown = true;
			rp_start = 1;
			set_list();
		}
		return view;
	}

	protected void set_list() {
		String urlString = ClientApi.new_TreatRecord;
		RequestParams params = new RequestParams();
		// The records asked for are the patient's (cuid).
		params.put("uid", usercuid);
		params.put("page", rp_start);
		params.put("pagesize", "10");
		ClientApi.httpPostRequest(urlString, 54, params, httpListener);
	}

	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onComplete(String reponse, int reqindex) {
			if (reqindex == 54) {
				setData(reponse);
			}
		}

		@Override
		public void onError(Exception e, int i) {
			if (i == 54) {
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

	/**
	 * {err_code, data:[{dateline, duration}]}
	 */
	private List<Map<String, String>> parseTreatRecord(String jsonStr) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try {
			JSONArray data = new JSONObject(jsonStr).optJSONArray("data");
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject item = data.optJSONObject(i);
				if (item == null) continue;
				Map<String, String> row = new HashMap<String, String>();
				row.put("date", DateTimeUtil.timemFormate(item.optString("dateline")));
				row.put("minutes", "治疗时长:" + item.optString("duration", "0") + "分钟");
				rows.add(row);
			}
		} catch (Exception e) {
		}
		return rows;
	}

	protected void setData(String reponse) {
		if (isRefreshDown) {
			list.clear();
		}
		List<Map<String, String>> ListTs = parseTreatRecord(reponse);
		if (ListTs.size() > 0) {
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
