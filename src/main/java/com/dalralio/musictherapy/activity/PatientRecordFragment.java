/*
 * Base for one patient's paged record lists. A subclass passes its layout and request index to the
 * constructor, and supplies the URL, the adapter over list and the reply parsing. withArgs stores
 * uid and cuid in the arguments, and onCreate reads them back. onCreateView builds the list and
 * asks for page 1 when it is empty. set_list posts through ClientApi with reqindex, and
 * httpListener handles only callbacks tagged with that index. isRefreshDown and rp_start are set
 * by each pull before set_list runs, and the reply handlers read them to decide whether to replace
 * or append.
 */
package com.dalralio.musictherapy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

/**
 * The record tabs of the doctor's patient page (TestRecordFragment, TreatRecordFragment): one
 * patient's records, page-based from 1, in a pull-to-refresh list; a pull-down reloads page 1, a
 * pull-up asks for the next page. Each tab gives its layout, request index, URL, adapter and
 * reply parsing.
 */
abstract class PatientRecordFragment<T> extends Fragment {
	/**
	 * Read when the reply comes back: true replaces list, false appends to it or rolls back the
	 * page.
	 */
	private boolean isRefreshDown = true;
	/**
	 * Page number sent as "page", starting at 1.
	 */
	private int rp_start = 1;
	/**
	 * Package-private so that subclass adapters and parse results share this one list.
	 */
	final List<T> list = new ArrayList<T>();
	Activity mActivity;
	private BaseAdapter adapter;
	private String useruid = "";
	private String usercuid = "";  //该患者id
	PullToRefreshListView pull_lv;
	private LoadTipView loadView;
	private final int layout;
	/**
	 * Tag passed to ClientApi and compared in the listener; it keeps replies to other requests out
	 * of this list.
	 */
	private final int reqindex;

	PatientRecordFragment(int layout, int reqindex) {
		this.layout = layout;
		this.reqindex = reqindex;
	}

	/** fragment, with the uid and the patient's cuid as its arguments. */
	static <F extends Fragment> F withArgs(F fragment, String uid, String cuid) {
		Bundle args = new Bundle();
		args.putString("uid", uid);
		args.putString("cuid", cuid);
		fragment.setArguments(args);
		return fragment;
	}

	/** The records' request URL. */
	abstract String url();

	/** The list's adapter, over list. */
	abstract BaseAdapter newAdapter();

	/** The records in a reply. */
	abstract List<T> parse(String reponse);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		// Without arguments, both ids stay "".
		if (getArguments() != null) {
			useruid = getArguments().getString("uid");
			usercuid = getArguments().getString("cuid");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layout, null);

		pull_lv = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
		pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = newAdapter();
		pull_lv.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);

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

	protected void set_list() {
		String urlString = url();
		RequestParams params = new RequestParams();
		// The records asked for are the patient's (cuid).
		params.put("uid", usercuid);
		// Ten records a page, with the size sent as a string.
		params.put("page", rp_start);
		params.put("pagesize", "10");
		ClientApi.httpPostRequest(urlString, reqindex, params, httpListener);
	}

	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onComplete(String reponse, int reqindex) {
			// A reply that arrives after the fragment has left its activity is dropped.
			if (reqindex == PatientRecordFragment.this.reqindex && getActivity() != null) {
				setData(reponse);
			}
		}

		@Override
		public void onError(Exception e, int i) {
			// The list is reset only for this fragment's request index. The toast is shown for any
			// error while the fragment is attached.
			if (i == reqindex) {
				if (isRefreshDown) {
					list.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFail();
				} else {
					// Example: a pull-up to page 4 that fails sets the page back to 3.
					rp_start = rp_start - 1;
				}
				pull_lv.onRefreshComplete();
			}
			if (getActivity() == null) {
				return;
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
		// A null result from parse counts as an empty page.
		List<T> ListTs = parse(reponse);
		if (ListTs != null && ListTs.size() > 0) {
			list.addAll(ListTs);
		} else if (!isRefreshDown) {
			// An empty page on pull-up undoes the increment, so the next pull-up asks for the same
			// page again.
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
			// Example: rp_start 2 becomes 3, and set_list asks for page 3.
			isRefreshDown = false;
			rp_start = rp_start + 1;
			set_list();
		}
	};
}
