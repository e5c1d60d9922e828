/*
 * Shows a server-provided list of recommended doctors and lets the user bind one to their account,
 * either by tapping an entry, which the adapter reports through update, or by scanning a QR code.
 * The list request from set_list returns on the inner httpListener into setData, which refills the
 * shared list and rebuilds the autocomplete suggestions. The search box filters that loaded list
 * locally. Bind requests from bind_dco use the activity itself as listener, so the outer
 * onComplete and onError handle only bind results. The field code carries the chosen code from the
 * request to the success handler, which stores it on the user info.
 */
package com.dalralio.musictherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.RecommendDocAdapter;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.RecommendDoc;
import com.dalralio.musictherapy.model.SimpleReturn;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class RecommendDoctorActivity extends BaseActivity implements
		RecommendDocAdapter.RecommendDocCallBack,HttpEventListener {

	private PullToRefreshListView pull_lv;
	private RecommendDocAdapter adapter;
	private List<RecommendDoc> list = new ArrayList<RecommendDoc>();
	/**
	 * True when the next response replaces the list (first load or pull-down), false when it
	 * appends; setData and the list error handler both branch on it.
	 */
	private boolean isRefreshDown = true;
	/**
	 * Paging offset: reset to 0 on pull-down and set to the loaded count on pull-up.
	 */
	private int rp_start = 0;
	private int rp_limit = 15;
	private LoadTipView loadView;
	/**
	 * Code passed in the launching intent under "code", handed to the adapter; it may be null if
	 * the intent lacks that extra.
	 */
	private String code_old;
	/**
	 * Last chosen doctor code, written by update or onActivityResult before a bind and read by
	 * onComplete to save it once the server accepts; "-1" until a choice is made.
	 */
	private String code = "-1";
	private AutoCompleteTextView et_search;
	/**
	 * Reused filter result: search clears and refills it, then points the adapter at it instead of
	 * list.
	 */
	private List<RecommendDoc> list_search = new ArrayList<RecommendDoc>();
	private String[] autoString;
	private ArrayAdapter<String> adapter_auto;
	// 标题栏
	private TopBarView top_bar;
	private ImageView iv_top_left;
	private ImageView iv_top_right;
	/**
	 * Set only on the QR-scan path; when true, a successful bind also shows a toast, returns
	 * resultCode_ok and closes the screen, while a bind from tapping an entry leaves the screen
	 * open.
	 */
	private boolean isSuccessFinish = false;

	/**
	 * Handles only list-request results. On failure during a replacing load, it empties the list
	 * and shows the failure view; the error toast is shown for any request index.
	 */
	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onComplete(String reponse, int reqindex) {
			if (reqindex == ClientApi.RecommendDoc_num) {
				setData(reponse);
			}
		}

		@Override
		public void onError(Exception e, int reqindex) {
			if (reqindex == ClientApi.RecommendDoc_num) {
				if (isRefreshDown) {
					list.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFail();
				}
				pull_lv.onRefreshComplete();
			}
			if (e instanceof NetWorkException) {
				AppUtils.ShowToast(RecommendDoctorActivity.this,
						getString(R.string.not_network));
			} else {
				AppUtils.ShowToast(RecommendDoctorActivity.this,
						getString(R.string.link_fall));
			}
		}

		@Override
		public void onCancel() {

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommenddoctor_activity);
		findview();
		// The first request runs with isRefreshDown still true, so setData replaces rather than
		// appends.
		loadView.showLoading();
		set_list();
	}

	protected void set_list() {
		String urlString = ClientApi.Geturl("RecommendDoc");
		RequestParams params = new RequestParams();
		ClientApi.httpPostRequest(urlString, ClientApi.RecommendDoc_num,
				params, httpListener);
	}

	/**
	 * Example: an append that parses to no rows keeps the list and toasts "no more data"; a
	 * replacing load with no rows leaves the list empty and shows the empty view.
	 */
	protected void setData(String reponse) {
		if (isRefreshDown) {
			list.clear();
		}
		List<RecommendDoc> ListTs = ParseJsonUtil.parseRecommendDoc(reponse);
		if (ListTs != null && ListTs.size() > 0) {
			list.addAll(ListTs);
		} else if (!isRefreshDown) {
			AppUtils.ShowToast(this, getString(R.string.l_no_more_data));
		}
		adapter.notifyDataSetChanged();
		pull_lv.onRefreshComplete();
		// Suggestions are rebuilt from the whole loaded list after every load, not from the new
		// page only.
		set_auto(list);
		if (list.size() == 0) {
			loadView.showEmpty(getString(R.string.no_detail));
		} else {
			loadView.hide();
		}
	}

	/**
	 * 自动联想的内容
	 * 
	 * @param list
	 */
	private void set_auto(List<RecommendDoc> list) {
		// Each doctor contributes two suggestions, name then code, so three doctors give six
		// entries; picking either one exactly matches the comparison in search.
		List<String> auto_list = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			RecommendDoc r = list.get(i);
			auto_list.add(r.getDoc_name());
			auto_list.add(r.getCode());
		}
		autoString = auto_list.toArray(new String[auto_list.size()]);
		adapter_auto = new ArrayAdapter<String>(this, R.layout.auto_dropdown_item, autoString);
		et_search.setDropDownBackgroundResource(R.drawable.item_click_bg);
		et_search.setAdapter(adapter_auto);
	}

	private void findview() {
		top_bar = (TopBarView) findViewById(R.id.top_bar);
		top_bar.setTitle(getString(R.string.top_doc));
		iv_top_left = top_bar.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(viewOnClickListener);
		iv_top_right = top_bar.getIv_right();
		iv_top_right.setImageResource(R.drawable.wd_sweep_blue);
		iv_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setPadding(0, 0, 35, 0);
		iv_top_right.setOnClickListener(viewOnClickListener);

		code_old = getIntent().getStringExtra("code");

		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		// Only pulling from the start is enabled, so loads from this list always replace its
		// contents.
		pull_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new RecommendDocAdapter(this, list, code_old);
		pull_lv.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		// Lets the user pull to reload even while the empty-state view is shown over the list.
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
		et_search = (AutoCompleteTextView) findViewById(R.id.et_search);
		et_search.addTextChangedListener(watcher);

	}

	// 绑定推荐医生，空编号时传 "none"
	private void bind_dco(String doc_id) {
		if (doc_id.equals("")) {
			doc_id = "none";
		}
		String urlstr = ClientApi.Geturl("userBindInfo");
		RequestParams params = new RequestParams();
		// The reply comes back to this activity's onComplete under UserBindInfo_num.
		params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
		params.put("type", "5");
		params.put("agentcode", doc_id);
		ClientApi.httpPostRequest(urlstr, ClientApi.UserBindInfo_num, params,
				this);
	}

	// 点击后调用
	@Override
	public void update(String code) {
		// The code is stored before the request so that onComplete can save it to the user info
		// after the server confirms.
		adapter.notifyDataSetChanged();
		this.code = code;
		bind_dco(code);
	}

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
			rp_start = list.size();
			set_list();
		}

	};

	/**
	 * Matching is whole-string equality against code or name, so a partial name finds nothing; the
	 * adapter keeps showing list_search until the box is cleared.
	 */
	protected void search(String mysearch) {
		list_search.clear();
		for (int i = 0; i < list.size(); i++) {
			RecommendDoc r = list.get(i);
			if (r.getCode().equals(mysearch)
					|| r.getDoc_name().equals(mysearch)) {
				list_search.add(r);
			}
		}
		adapter.setList(list_search);
		adapter.notifyDataSetChanged();
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Trimmed text that is blank restores the full list instead of searching for an empty
			// string.
			String txt = s.toString().trim();
			if (txt.equals("")) {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			} else {
				search(txt);
			}
		}
	};

	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == top_bar.getIv_left().getId()) {// 返回
				finishActivity();
			} else if (v.getId() == iv_top_right.getId()) {// 二维码
				// The scan result returns in onActivityResult under requestCode_to_capture.
				ActivityJumpManager.toCaptureActivity(
						RecommendDoctorActivity.this, ActivityJumpManager.requestCode_to_capture);// 二维码
			}
		}

	};

	@Override
	public void onComplete(String reponse, int reqindex) {
		if (reqindex == ClientApi.UserBindInfo_num) {
			// The progress dialog is shown only on the QR path; dismissing it here covers that
			// path.
			AppUtils.dismissProgress();
			SimpleReturn simpleReturn = ParseJsonUtil
					.parseSimpleReturn(reponse);
			if (simpleReturn.isSuccess()) {
				// The server accepted the bind, so the chosen code becomes the user's recommending
				// doctor code locally.
				MyApplication.getInstance().getUserInfo()
						.setRecommon_doctor_code(code);
				if (isSuccessFinish) {
					Toast.makeText(this, R.string.binding_success,
							Toast.LENGTH_SHORT).show();
					setResult(ActivityJumpManager.resultCode_ok);
					finishActivity();
				}
			} else {
				// The server's reason is shown if present; otherwise a generic binding-failed
				// message is shown.
				String fallStr = simpleReturn.getFallReason();
				if (StringUtils.isNull(fallStr)) {
					fallStr = getString(R.string.binding_fail);
				}
				Toast.makeText(this, fallStr, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onError(Exception e, int i) {
		// Unlike the list listener, this handler does not check the request index; it only closes
		// progress and toasts.
		AppUtils.dismissProgress();
		if (e instanceof NetWorkException) {
			AppUtils.ShowToast(this, getString(R.string.not_network));
		} else {
			AppUtils.ShowToast(this, getString(R.string.link_fall));
		}
	}

	@Override
	public void onCancel() {
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on a successful scan that returned data; a cancelled scan leaves the screen
		// unchanged.
		if (requestCode == ActivityJumpManager.requestCode_to_capture && resultCode == ActivityJumpManager.resultCode_ok && data != null) {
			code = data.getStringExtra("qrCode");
			// When the scanned text is the registration link, the prefix is removed, leaving only
			// the invitation code; any other text is used whole as the code.
			if (code
					.startsWith("http://www.app.example/api/static/reg.html?invitation_code=")) {
				code = code
						.replace(
								"http://www.app.example/api/static/reg.html?invitation_code=",
								"");
			}
			AppUtils.showProgress(this, getString(R.string.wait));// 进度
			// Set before the request so that a successful bind closes the screen with an OK
			// result.
			isSuccessFinish = true;
			bind_dco(code);
		}
	}

}
