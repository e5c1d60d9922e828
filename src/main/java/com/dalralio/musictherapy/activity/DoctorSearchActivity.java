/*
 * Shows a paged, pull-to-refresh list of doctors fetched from the server and lets the user bind to
 * one of them. Every load goes through RequestDoctorList, which asks for 20 rows per page for the
 * current search text. The shared fields curPageIndex and curPageLoading allow only one request at
 * a time, and onFinished re-runs the search if the text changed while a request was running.
 * Tapping a row's select view calls RequestBindDoctor, which closes the screen on success. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy, and an exit event
 * ends the whole process.
 */
package com.dalralio.musictherapy.activity;

import Bean.Base_Entity;
import Bean.DoctorVo_Entity;
import Bean.DoctorVo_Entity_ResultP;
import Bean.MusicVo_Entity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;
import com.vondear.rxtool.view.RxToast;

import eventbus.Event;
import eventbus.MainEvent_ExitApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import constants.Constants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class DoctorSearchActivity extends BaseActivity {

    private EditText edittext_search;
    private TextView textview_all;
    private TopBarView top_bar;
    private ImageView iv_top_left;
    private PullToRefreshListView listView;
    private LoadTipView loadView;


    private MyAdapter adapter;
    /**
     * Last page, counted from 1, whose rows are in the adapter; a refresh resets it to 1, and a
     * pull-up raises it only after a non-empty page arrives.
     */
    private int curPageIndex = 1;
    /**
     * True from the moment a list request is sent until its onFinished runs; while it is set,
     * further RequestDoctorList calls return at once.
     */
    private boolean curPageLoading = false;
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The side button reads "搜索" (search) while there is non-blank text and "全部" (all)
            // when the box is blank.
            if (!StringUtils.isBlank(edittext_search.getText().toString())) {
                textview_all.setText("搜索");

            } else {
                textview_all.setText("全部");
            }
            // Every edit restarts the search from page 1; if a request is already running, this
            // call is dropped and onFinished catches up by comparing keywords.
            curPageIndex = 1;
            RequestDoctorList(true, edittext_search.getText().toString());
        }
    };
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };
    /**
     * A pull-down reloads page 1 and replaces the rows; a pull-up appends the next page for the
     * same keyword.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> orderOnRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            curPageIndex = 1;
            RequestDoctorList(true, edittext_search.getText().toString());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            RequestDoctorList(false, edittext_search.getText().toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here and unregistering in onDestroy keeps the bus from holding a destroyed
        // activity.
        EventBus.getDefault().register(this);

        setContentView(R.layout.doctor_search_activity);
        initView();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    private void initView() {
        edittext_search = (EditText) findViewById(R.id.edittext_search);
        edittext_search.addTextChangedListener(watcher);
        textview_all = (TextView) findViewById(R.id.textview_all);

        top_bar = (TopBarView) findViewById(R.id.top_view);
        top_bar.setTitle("更多医生");
        iv_top_left = top_bar.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.pull_lv);
        // BOTH enables pull-down and pull-up, which drive the two branches of orderOnRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        adapter = new MyAdapter(DoctorSearchActivity.this, R.layout.doctor_search_item);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(orderOnRefresh);
        listView.setOnItemClickListener(itemClick);

        loadView = (LoadTipView) findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(listView);

        // The adapter was created just above, so it is empty here and the first load always runs,
        // with an empty keyword.
        if (adapter.getCount() == 0) {
            loadView.showLoading();
            RequestDoctorList(true, "");

        }

        // Re-runs the current search from page 1 without requiring an edit.
        textview_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curPageIndex = 1;
                RequestDoctorList(true, edittext_search.getText().toString());

            }
        });
    }

    //获取医生列表
    private void RequestDoctorList(final boolean isRefreshDown, String keyword) {
        // No request is made without the application instance, because its vipId and token are
        // part of every request.
        if (MyApplication.getInstance() == null) {
            return;
        }
        // Skipping instead of queuing means a caller's request may be lost; onFinished re-sends
        // only when the keyword differs.
        if (curPageLoading) {
            return;
        }
        curPageLoading = true;

        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.VIP_DOCTOR_LIST);
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("keyword", "" + keyword);
        params.addBodyParameter("pageSize", "20");
        // a pull-up asks for the next page and counts it once its rows arrive
        params.addBodyParameter("page", "" + (isRefreshDown ? curPageIndex : curPageIndex + 1));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Dates in the response are parsed in the "yyyy-MM-dd HH:mm:ss" form; any parse
                // failure is treated like an empty body.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                DoctorVo_Entity_ResultP data = null;
                try {
                    data = gson.fromJson(result, DoctorVo_Entity_ResultP.class);
                } catch (Exception ex) {
                    data = null;
                }
                // The early returns below leave the list spinner running until onFinished calls
                // onRefreshComplete.
                if (data == null) {
                    loadView.showEmpty("加载失败!");
                    return;
                }

                // A 403 status is passed to MyApplication.beforeExitCurApp and nothing else is
                // shown.
                if (data.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(DoctorSearchActivity.this);
                    return;
                } else if (data.getStatusCode() != 200) {
                    loadView.showEmpty("加载失败! " + data.getMessage());
                    return;
                }
                if (data.getResult() == null) {
                    loadView.showEmpty("加载失败! " + data.getMessage());
                    return;
                }
                if (data.getResult().getItems() == null) {
                    loadView.showEmpty("暂无信息!");
                    return;
                }
                // Old rows are cleared only after a usable response, so a failed refresh keeps the
                // previous list.
                if (isRefreshDown) {
                    adapter.clearAllData();
                }
                // Paging trace: with curPageIndex 1, a pull-up sends page 2; if rows come back the
                // index becomes 2, and if none do it stays 1, a "no more data" toast is shown, and
                // the next pull-up asks for page 2 again.
                if (data.getResult().getItems().length > 0) {
                    if (!isRefreshDown) curPageIndex = curPageIndex + 1;
                    for (int i = 0; i < data.getResult().getItems().length; i++) {
                        adapter.add(data.getResult().getItems()[i]);
                    }
                } else {
                    if (!isRefreshDown) {
                        RxToast.success(DoctorSearchActivity.this, getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
                    }
                }
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();

                // The empty-state message appears only when no rows remain after this page has
                // been merged.
                if (adapter.getCount() == 0) {
                    loadView.showEmpty(getString(R.string.no_detail));
                } else {
                    loadView.hide();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed refresh empties the list and shows the load-failure view; a failed
                // pull-up keeps the rows already loaded.
                if (isRefreshDown) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFail();
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the loading flag is always released
                // here.
                curPageLoading = false;
                listView.onRefreshComplete();
                // text typed while a request ran is searched once it ends
                if (!keyword.equals(edittext_search.getText().toString())) {
                    curPageIndex = 1;
                    RequestDoctorList(true, edittext_search.getText().toString());
                }
            }
        });
    }

    /**
     * Posts a bind of the signed-in user to the given doctor id, showing the progress indicator
     * until the request ends.
     */
    private void RequestBindDoctor(String doctorId) {
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.VIP_BIND_DOCTOR);
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("doctorId", doctorId);

        showProgress();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                Base_Entity data = null;
                try {
                    data = gson.fromJson(result, Base_Entity.class);
                } catch (Exception ex) {
                    data = null;
                }
                if (data == null) {
                    loadView.showEmpty("绑定失败!");
                    return;
                }

                // A 403 status is passed to MyApplication.beforeExitCurApp; any other non-200
                // status shows the server message and keeps the screen open.
                if (data.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(DoctorSearchActivity.this);
                    return;
                } else if (data.getStatusCode() != 200) {
                    RxToast.error(DoctorSearchActivity.this, data.getMessage() + "", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                // On success the activity finishes, returning to the previous screen.
                RxToast.success(DoctorSearchActivity.this, "绑定成功!", Toast.LENGTH_SHORT, true).show();
                finish();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadView.showEmpty("绑定失败!");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // hideProgress sits here because onFinished follows every outcome, matching the single
            // showProgress call above.
            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }

    /**
     * Array adapter of DoctorVo_Entity rows inflated from the given layout; the list feeds it
     * through add and clearAllData, and each row's select view starts a bind.
     */
    public class MyAdapter extends ArrayAdapter<DoctorVo_Entity> {
        Context mContext;
        LayoutInflater mLayoutInflater;
        private int resourceId;

        public MyAdapter(Context context, int resourceId) {
            super(context, resourceId);
            this.resourceId = resourceId;
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        public void clearAllData() {
            clear();
        }

        public void deleteItem(MusicVo_Entity musicVo_entity) {
            if (musicVo_entity == null) {
                return;
            }
            for (int i = 0; i < getCount(); i++) {
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view when one is given and inflates a new one only when
            // convertView is null.
            final DoctorVo_Entity obj = getItem(position);

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(resourceId, parent, false);
            }

            ImageView imageview_head = (ImageView) convertView.findViewById(R.id.imageview_head);
            display(imageview_head, obj.getIcon(), true);
            TextView textview_des1 = (TextView) convertView.findViewById(R.id.textview_des1);
            TextView textview_des2 = (TextView) convertView.findViewById(R.id.textview_des2);
            TextView textview_select = (TextView) convertView.findViewById(R.id.textview_select);
            textview_des1.setText(StringUtils.getStringValueEx(obj.getNick()));
            textview_des2.setText(StringUtils.getStringValueEx(obj.getHospital_name()));
            // The listener is set again on every bind so that a recycled row binds the doctor now
            // shown, not the one it showed before.
            textview_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The doctor's getVipId value is what is sent as the doctorId parameter.
                    RequestBindDoctor(obj.getVipId());
                }
            });
            // 返回一个布局绘制到屏幕上

            return convertView;
        }

        /**
         * Loads the image at the given url into the view with centre-crop, optional circular crop,
         * and doctor_head shown while loading and on failure.
         */
        private void display(ImageView iv, String url, boolean circular) {
            ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).setCircular(circular)
                    .setCrop(true).setLoadingDrawableId(R.drawable.doctor_head)
                    .setFailureDrawableId(R.drawable.doctor_head).build();

            x.image().bind(iv, url, options);
        }

    }

    /**
     * Receives every Event posted to the default bus; only MainEvent_ExitApp acts, and null or
     * other events are ignored.
     */
    @Subscribe
    public void onEventMainThread(Event event) {
        System.out.println("onEventMainThread() ..........");
        if (event == null) {
            return;
        }

        if (event instanceof MainEvent_ExitApp) {
            finish();
            // finish alone would close only this screen; System.exit(0) then ends the whole
            // process.
            System.exit(0);
        }
    }
}
