/*
 * Shows a pull-to-refresh list of music categories fetched page by page from the server, and opens
 * a category's store list when a row is tapped. A pull-down resets the page counter and calls
 * RequestMusicList(true), which clears and refills the adapter. A pull-up calls
 * RequestMusicList(false), which appends the next page and advances curPageIndex only when rows
 * arrive. curPageLoading lets one request run at a time and is cleared in onFinished. LoadTipView
 * covers the list while loading, on failure and when no rows are listed.
 */
package com.dalralio.musictherapy.activity;

import Bean.CategoryVo_Entity;
import Bean.CategoryVo_Entity_Result;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.vondear.rxtool.view.RxToast;

import constants.Constants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MusicCategoryFragment extends Fragment {

    private PullToRefreshListView listView;
    private MyAdapter adapter;
    private LoadTipView loadView;

    /**
     * 1-based number of the last page merged into the adapter; a pull-down sets it back to 1 and a
     * non-empty pull-up result raises it by one.
     */
    private int curPageIndex = 1;
    /**
     * True from the moment a request is posted until its onFinished runs; while it is set, further
     * RequestMusicList calls return without sending anything.
     */
    private boolean curPageLoading = false;

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The clicked list position is shifted down by one before the lookup, so position 1
            // reads the adapter's first category.
            CategoryVo_Entity category = adapter.getItem(position - 1);
            if (category == null)
                return;

            // Hands the category's id and name to the store list screen.
            ActivityJumpManager.toMuiscStoreListActivity(getActivity(), category.getCategoryId(),
                    category.getName());
        }
    };

    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Resetting here makes the refresh request ask for page 1.
            curPageIndex = 1;
            RequestMusicList(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            RequestMusicList(false);
        }
    };

    /**
     * Creates the fragment with an empty argument bundle; the fragment reads no arguments back.
     */
    public static MusicCategoryFragment newInstance() {
        MusicCategoryFragment fragment = new MusicCategoryFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.musicstore_fragment, null);

        initView(view);

        return view;
    }

    private void initView(View view) {

        listView = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
        // BOTH enables pull-down to refresh and pull-up to load the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        adapter = new MyAdapter(getContext(), R.layout.fragment_category_list_item);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(orderOnRefresh);
        listView.setOnItemClickListener(itemClick);

        loadView = (LoadTipView) view.findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(listView);

        // The adapter was created just above, so it is empty here and every new view shows the
        // loader and fetches page 1.
        if (adapter.getCount() == 0) {

            loadView.showLoading();
            RequestMusicList(true);
        }
    }

    private void RequestMusicList(final boolean isRefreshDown) {

        // Without the application instance there is no vip id or token to send, so nothing is
        // requested and curPageLoading stays false.
        if (MyApplication.getInstance() == null)
            return;
        if (curPageLoading == true)
            return;
        // Set before posting; only onFinished clears it, whatever the outcome.
        curPageLoading = true;

        // Each request sends the member's id and token, type 1 and a page size of 20.
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.CATEGORY_LIST);
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("type", "1");
        params.addBodyParameter("pageSize", "20");
        // a pull-up asks for the next page and counts it once its rows arrive
        params.addBodyParameter("page", "" + (isRefreshDown ? curPageIndex : curPageIndex + 1));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // Parses with the server's date format; any parse exception is swallowed and
                // leaves rs_Entity null, which is reported as a load failure just below.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                CategoryVo_Entity_Result rs_Entity = null;
                try {
                    rs_Entity = gson.fromJson(result, CategoryVo_Entity_Result.class);
                } catch (Exception e) {

                }
                // These early exits leave the adapter's rows as they are, even on pull-down; the
                // pull indicator is still stopped in onFinished.
                if (rs_Entity == null) {
                    loadView.showEmpty("加载失败!");
                    return;
                }
                if (rs_Entity.getStatusCode() == 403) {
                    //token过期
                    MyApplication.getInstance().beforeExitCurApp(getActivity());
                    return;
                }
                if (rs_Entity.getStatusCode() != 200) {
                    loadView.showEmpty("加载失败! " + rs_Entity.getMessage());
                    return;
                }
                if (rs_Entity.getResult() == null) {
                    loadView.showEmpty("加载失败! " + rs_Entity.getMessage());
                    return;
                }

                if (rs_Entity.getResult().getItems() == null) {
                    loadView.showEmpty("暂无信息!");
                    return;
                }

                // A pull-down empties the adapter only after a usable response, so the old rows
                // stay visible until replacement rows are ready.
                if (isRefreshDown == true)
                    adapter.clearAllData();

                // Example: with curPageIndex 1 a pull-up asks for page 2; if 20 rows come back
                // they are appended and curPageIndex becomes 2, so the next pull-up asks for page
                // 3. If page 2 is empty the index stays at 1 and the no-more-data toast is shown
                // instead.
                if (rs_Entity.getResult().getItems().length > 0) {
                    if (isRefreshDown == false)
                        curPageIndex++;
                    for (int i = 0; i < rs_Entity.getResult().getItems().length; i++) {
                        adapter.add(rs_Entity.getResult().getItems()[i]);
                    }
                } else if (isRefreshDown == false) {
                    RxToast.success(getActivity(), getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
                }
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();

                // The tip view follows the adapter's total count, not this page's count, so an
                // empty later page keeps the rows already listed on screen.
                if (adapter.getCount() == 0) {
                    loadView.showEmpty(getString(R.string.no_detail));
                } else {
                    loadView.hide();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a failed pull-down discards the rows and shows the failure view; a failed
                // pull-up keeps what is listed and leaves curPageIndex unchanged, so the next
                // pull-up asks for the same page again.
                if (isRefreshDown) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFail();
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                //结束了
                curPageLoading = false;
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Array-backed adapter for category rows that inflates resourceId for new rows and reuses
     * recycled ones.
     */
    public class MyAdapter extends ArrayAdapter<CategoryVo_Entity> {
        private int resourceId;
        LayoutInflater mLayoutInflater;
        Context mContext;

        public void clearAllData() {
            clear();
        }

        public MyAdapter(Context context, int textResourceId) {
            super(context, textResourceId);
            this.resourceId = textResourceId;
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryVo_Entity item = getItem(position); // 获取当前项的实例
            View view;
            // A recycled row is reused when the list offers one; the image and both texts are
            // rebound either way.
            if (convertView == null) {
                view = mLayoutInflater.inflate(resourceId, parent, false);
            } else {
                view = convertView;
            }

            ImageView imageview_head = (ImageView) view.findViewById(R.id.imageview_head);
            display(imageview_head, item.getImage(), true);
            final TextView textview_des1 = (TextView) view.findViewById(R.id.textview_des1);
            final TextView textview_des2 = (TextView) view.findViewById(R.id.textview_des2);
            // The second line is shown only when both name and description are non-blank, so a
            // category with a description but no name shows neither text.
            if (StringUtils.isBlank(item.getName()) == false && StringUtils.isBlank(item.getDescription()) == false) {
                textview_des2.setVisibility(View.VISIBLE);
            } else {
                textview_des2.setVisibility(View.GONE);
            }
            textview_des1.setText(StringUtils.getStringValueEx(item.getName()));
            textview_des2.setText(StringUtils.getStringValueEx(item.getDescription()));

            return view;
        }

        /**
         * Binds the image through xUtils, center-cropped and made circular when asked, with the
         * default song background while loading and on failure.
         */
        private void display(final ImageView imageView, final String url, final boolean circular) {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setCircular(circular)
                    .setCrop(true)
                    .setLoadingDrawableId(R.drawable.default_song_backgroud)
                    .setFailureDrawableId(R.drawable.default_song_backgroud)
                    .build();

            x.image().bind(imageView, url, imageOptions);
        }
    }
}
