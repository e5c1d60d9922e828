/*
 * Shows a paged list of articles fetched from the server, twenty at a time, in a pull-to-refresh
 * list. initView wires the list, adapter and load tip view, and asks for page 1 when nothing is
 * held yet. A pull-down resets curPageIndex to 1 and replaces the list; a pull-up increments it
 * and appends. Every request goes through RequestArticleList, which skips a call while
 * curPageLoading is set; onFinished clears that flag. The reply is read by Gson into the nested
 * ArticleVo_Entity_ResultP, and list, adapter and load tip view are then updated from it.
 */
package com.dalralio.musictherapy.activity;

import Bean.ArticleVo_Entity;
import Bean.Base_Entity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.ArticleAdapter;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;
import com.vondear.rxtool.view.RxToast;

import constants.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 发现: the popular-science articles (article/list), 20 a page; pull down reloads page 1, pull up
 * adds the next page. A tap opens the article.
 */
@ContentView(R.layout.index_article_fragment)
public class IndexArticleFragment extends BaseFragment {

    public static String TAG = "IndexArticleFragment";

    @ViewInject(R.id.top_view)
    private TopBarView top_view;
    @ViewInject(R.id.pull_lv)
    private PullToRefreshListView listView;
    @ViewInject(R.id.loadView)
    private LoadTipView loadView;
    /**
     * Built over the same list object below, so list is only cleared and appended to, never
     * replaced, and notifyDataSetChanged is enough to show a change.
     */
    private ArticleAdapter adapter;
    private List<ArticleVo_Entity> list = new ArrayList<ArticleVo_Entity>();

    /**
     * The page number last asked for, sent as the page parameter. It is rolled back by one when a
     * pull-up fails or brings no items.
     */
    private int curPageIndex = 1;
    /**
     * Set when a request is posted and cleared in onFinished; while it is set, RequestArticleList
     * returns at once.
     */
    private boolean curPageLoading = false;

    /**
     * The arguments Bundle is empty; this fragment reads no arguments.
     */
    public static IndexArticleFragment newInstance() {
        IndexArticleFragment fragment = new IndexArticleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        top_view.setTitle("发现");

        // BOTH turns on pull-down (reload) and pull-up (next page) in the same list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new ArticleAdapter(getActivity(), list, 1);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(orderOnRefresh);
        listView.setOnItemClickListener(itemClick);

        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(listView);

        // If the view is rebuilt while list still holds articles, they are shown again with no new
        // request.
        if (list.size() == 0) {
            loadView.showLoading();
            curPageIndex = 1;
            RequestArticleList(true);
        }
    }

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The pull-to-refresh list counts its header row as position 0.
            if (position < 1 || position > list.size()) return;
            // The offset of one undoes the header row, so row 1 opens list.get(0).
            ActivityJumpManager.toArticleDetailActivity2(getActivity(), list.get(position - 1));
        }
    };

    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            curPageIndex = 1;
            RequestArticleList(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // From page 2, a pull-up asks for page 3; if page 3 fails or is empty, the index drops
            // back to 2, so the next pull-up asks for page 3 again.
            curPageIndex++;
            RequestArticleList(false);
        }
    };

    //请求数据
    private void RequestArticleList(final boolean isRefreshDown) {
        // The member id and token sent below come from the application instance, so no request is
        // made without it.
        if (MyApplication.getInstance() == null) return;
        if (curPageLoading) return;
        curPageLoading = true;

        // Sent as a POST form; every value is added as a string, page included.
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.ARTICLE_LIST);
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("pageSize", "20");
        params.addBodyParameter("page", "" + curPageIndex);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The date pattern lets Gson read any Date fields of ArticleVo_Entity from text in
                // this format.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                ArticleVo_Entity_ResultP obj_result = null;
                try {
                    // A reply that is not valid JSON leaves obj_result null, which is then shown
                    // as a load failure.
                    obj_result = gson.fromJson(result, ArticleVo_Entity_ResultP.class);
                } catch (Exception ex) {
                }
                // Called before any early return, so the pull indicator stops on every outcome of
                // onSuccess.
                listView.onRefreshComplete();
                if (obj_result == null) {
                    loadView.showEmpty("加载失败!");
                    return;
                }
                // Status 403 hands off to beforeExitCurApp, and the list is left as it is.
                if (obj_result.getStatusCode() == 403) {//未登录
                    MyApplication.getInstance().beforeExitCurApp(getActivity());
                    return;
                }
                if (obj_result.getStatusCode() != 200 || obj_result.getResult() == null) {
                    loadView.showEmpty("加载失败! " + obj_result.getMessage());
                    return;
                }
                // The old articles are cleared only after the status checks, so a failed reply
                // does not wipe the ones already shown.
                if (isRefreshDown) {
                    list.clear();
                }
                ArticleVo_Entity[] items = obj_result.getResult().getItems();
                if (items != null && items.length > 0) {
                    for (int i = 0; i < items.length; i++) {
                        list.add(items[i]);
                    }
                } else if (!isRefreshDown) {
                    // An empty page on pull-up: stay on the last page that had articles.
                    curPageIndex--;
                    RxToast.success(getActivity(), getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
                }
                adapter.notifyDataSetChanged();
                // The empty tip covers both a first page with no items and a list cleared by a
                // pull-down.
                if (list.size() == 0) {
                    loadView.showEmpty(getString(R.string.no_detail));
                } else {
                    loadView.hide();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed pull-down empties the list and shows the load-failure tip. A failed
                // pull-up keeps the list and only undoes the page increment.
                if (isRefreshDown) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFail();
                } else {
                    curPageIndex--;
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // xUtils calls this after onSuccess, onError or onCancelled, so the guard is
                // released on every path.
                curPageLoading = false;
            }
        });
    }

    /**
     * Reply of article/list: result is {items:[...]}.
     */
    static class ArticleVo_Entity_ResultP extends Base_Entity {
        /**
         * Filled by Gson from the reply's "result" object; it stays null when that key is missing,
         * which onSuccess treats as a failure.
         */
        private Page result;

        public Page getResult() {
            return result;
        }

        /**
         * Gson reads the "items" array of result into this array; a missing array leaves it null.
         */
        static class Page implements Serializable {
            private ArticleVo_Entity[] items;

            public ArticleVo_Entity[] getItems() {
                return items;
            }
        }
    }
}
