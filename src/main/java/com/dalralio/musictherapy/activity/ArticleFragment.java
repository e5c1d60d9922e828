/*
 * Shows a paged, pull-to-refresh list of articles of one type fetched from the server. Pulling
 * down resets the offset to 0 and replaces the list; pulling up asks for the next page, starting
 * at the current list size, and appends it. Responses reach httpListener, which routes them by
 * request index to setData. The shared list backs the adapter, and isRefreshDown tells setData and
 * onError whether to replace the list or add to it. Tapping a row opens the article detail screen.
 */
package com.dalralio.musictherapy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.ArticleAdapter;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.Article;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ArticleFragment extends Fragment {

	private LoadTipView loadView;
	private PullToRefreshListView pull_lv;
	private ArticleAdapter adapter;

	private List<Article> list = new ArrayList<Article>();
	private int type;

	/**
	 * The type is fixed when the fragment is built, which is why the ValidFragment lint warning is
	 * suppressed.
	 */
	public ArticleFragment(int type) {
		this.type = type;
	}

	private boolean isRefreshDown = true;// 是否是下拉操作,默认是
	// 分页默认值
	private int rp_start = 0;// 初始取值位置，由于没有页签，默认值是0
	private int rp_limit = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.article_fragment, null);
		findview(view);
		// Only a view with an empty list starts a load; if the view is recreated while the list
		// still holds items, they are shown without a new request.
		if (list.size() == 0) {
			loadView.showLoading();
			set_list();
		}

		return view;
	}

	private void findview(View view) {
		pull_lv = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
		pull_lv.setMode(Mode.BOTH);
		adapter = new ArticleAdapter(getActivity(), list, type);
		pull_lv.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		pull_lv.setOnItemClickListener(itemClick);

		loadView = (LoadTipView) view.findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
	}

	private void set_list() {
		int requestindex = 0;
		RequestParams params = new RequestParams();
		// Type 1 sends index 13 and type 2 sends 70; any other type sends 0, which httpListener
		// neither refreshes nor passes to setData.
		if (type == 1) {
			requestindex = 13;
		}
		if (type == 2) {
			requestindex = 70;
		}
		params.put("type", type);
		params.put("start", rp_start);
		params.put("limit", rp_limit);

		String url = ClientApi.Geturl("Article_time");
		ClientApi.httpPostRequest(url, requestindex, params, httpListener);
	}

	private OnItemClickListener itemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The pull-to-refresh list counts its header row as position 0, so the first article
			// arrives as position 1 and maps to list index 0.
			Article a = list.get(position - 1);
			ActivityJumpManager.toArticleDetailActivity2(getActivity(), a);

		}
	};

	private OnRefreshListener2 orderOnRefresh = new OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// 下拉刷新(推荐)
			isRefreshDown = true;
			rp_start = 0;
			set_list();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// 上拉加载 (更多)
			isRefreshDown = false;
			// The offset is the number of items already held, so after two pages of 20 the next
			// request starts at 40.
			rp_start = list.size();
			set_list();
		}
	};

	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onError(Exception e, int reqindex) {
			if (reqindex == 13
					|| reqindex == 70) {
				// A failed pull-down clears the list and shows the failure view, while a failed
				// pull-up keeps the items already loaded.
				if (isRefreshDown){
					list.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFail();
				}
				// Stops the refresh indicator, which otherwise keeps spinning after the failure.
				pull_lv.onRefreshComplete();
			}

			// The toast appears for every failed request, whatever its index.
			if (e instanceof NetWorkException) {
				AppUtils.ShowToast(getActivity(),
						getString(R.string.not_network));

			} else {
				AppUtils.ShowToast(getActivity(), getString(R.string.link_fall));
			}

		}

		@Override
		public void onComplete(String reponse, int reqindex) {

			if (reqindex == 13) {
				setData(reponse);
			}
			if (reqindex == 70) {
				setData(reponse);
			}
		}

		@Override
		public void onCancel() {

		}
	};

	protected void setData(String reponse) {

		// The list is cleared before parsing, so a pull-down that returns nothing usable leaves it
		// empty and shows the empty view.
		if (isRefreshDown) {
			this.list.clear();
		}
		List<Article> ListTs = ParseJsonUtil.parseArticleList(reponse);
		if (ListTs != null && ListTs.size() > 0) {
			this.list.addAll(ListTs); // 添加最新数据
		} else {
			// An empty page after a pull-up means the server has no more items, so the list is
			// left as it was and the user gets a no-more-data toast.
			if (!isRefreshDown) {
				AppUtils.ShowToast(getActivity(),
						getString(R.string.l_no_more_data));
			}
		}
		adapter.notifyDataSetChanged();
		pull_lv.onRefreshComplete();

		// The empty view shows only when nothing at all is held, not just when the last page was
		// empty.
		if (list.size() == 0) {
			loadView.showEmpty(getString(R.string.no_detail));
		} else {
			loadView.hide();
		}

	}

}
