/*
 * Shows the signed-in member's doctors in a pull-to-refresh list, fetched from the server using
 * the member id and token from MyApplication and drawn by the inner MyAdapter. Each onResume and
 * each pull-down calls RequestMyDoctor with a refresh flag. That method posts the request, parses
 * the JSON reply with Gson and, on a fresh load, clears the adapter before adding the returned
 * doctor. The curPageLoading flag is shared between the request and its callback so a new post is
 * refused while one is in flight; it is cleared in onFinished. The LoadTipView tied to the list
 * shows the empty and failure states, and an exit-app event on the EventBus closes the activity
 * and ends the process.
 */
package com.dalralio.musictherapy.activity;

import Bean.DoctorVo_Entity;
import Bean.DoctorVo_Entity_Result;
import Bean.MusicVo_Entity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;

import eventbus.Event;
import eventbus.MainEvent_ExitApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import constants.Constants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyDoctorListActivity extends BaseActivity {

    /**
     * Page counter: set to 1 by onResume and pull-down, raised by one on each pull-up.
     */
    private int curPageIndex = 1;
    /**
     * Set when RequestMyDoctor starts a post and cleared in onFinished; while it is true, further
     * calls return at once, so overlapping pulls are dropped rather than queued.
     */
    private boolean curPageLoading = false;

    private TopBarView top_bar;
    private ImageView iv_top_left;
    private PullToRefreshListView listView;
    private LoadTipView loadView;
    private MyAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy, so events reach this activity for its whole life
        // and the bus does not keep a finished activity.
        EventBus.getDefault().register(this);

        // initView must run after setContentView because every view it looks up belongs to this
        // layout.
        setContentView(R.layout.mydoctor_list_activity);
        initView();
    }


    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    private void initView() {

        top_bar = (TopBarView)this.findViewById(R.id.top_view);
        top_bar.setTitle("我的医生");
        iv_top_left = top_bar.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        top_bar.getTv_right().setVisibility(View.VISIBLE);
        top_bar.getTv_right().setText("更多医生");
        top_bar.getTv_right().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyDoctorListActivity.this, DoctorSearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // List View
        listView = (PullToRefreshListView) this.findViewById(R.id.pull_lv);
        // Only the pull-from-start gesture is enabled, which reaches onPullDownToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new MyAdapter(this, R.layout.mydoctor_list_item);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(orderOnRefresh);
        listView.setOnItemClickListener(itemClick);

        loadView = (LoadTipView)findViewById(R.id.loadView);
        // The tip view is linked to the list and set to let the user pull to refresh from its
        // empty state instead of offering a load-again action.
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(listView);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume runs after onCreate and again each time the screen returns to the front, for
        // example back from DoctorSearchActivity, so the list is reloaded as a fresh first page
        // every time it is shown.
        curPageIndex   = 1;
        RequestMyDoctor(true);
    }

    /**
     * Taps on rows are accepted but have no effect.
     */
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Pull-down restarts at page 1 and passes true so the callback replaces the current
            // rows.
            curPageIndex = 1;
            RequestMyDoctor(true);
        }

        //上拉刷新
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Passes false so the callback keeps the existing rows and appends to them.
            curPageIndex = curPageIndex + 1;
            RequestMyDoctor(false);
        }
    };

    /**
     * Row adapter over DoctorVo_Entity; each row shows the doctor's head image, nick, hospital
     * name and titles.
     */
    public class MyAdapter extends ArrayAdapter<DoctorVo_Entity> {

        private int resourceId;
        Context mContext;
        LayoutInflater mLayoutInflater;

        public MyAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            resourceId = textViewResourceId;
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        public void clearAllData() {
            clear();
        }

        public void deleteItem(MusicVo_Entity curSelectedItem) {
            if (curSelectedItem == null) return;

            for (int i = 0; i < this.getCount(); i++) {

            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DoctorVo_Entity item = getItem(position);
            View v = null;
            // Inflates a row only when the list has no recycled view to hand over; because every
            // field is set again below on each call, a reused view never keeps the previous
            // doctor's text.
            if (convertView == null) {
                v = mLayoutInflater.inflate(resourceId, parent, false);
            } else {
                v = convertView;
            }

            // header
            ImageView iv_header = (ImageView) v.findViewById(R.id.imageview_head);
            // Loads the icon URL as a circular image, showing the default head picture while
            // loading and on failure.
            display(iv_header, item.getIcon(), true);

            TextView tv_nick = (TextView) v.findViewById(R.id.textview_des1);
            TextView tv_hos = (TextView) v.findViewById(R.id.textview_des2);
            TextView tv_department = (TextView) v.findViewById(R.id.textview_des3);

            tv_nick.setText(StringUtils.getStringValueEx(item.getNick()));
            tv_hos.setText(StringUtils.getStringValueEx(item.getHospital_name()));
            tv_department.setText(StringUtils.getStringValueEx(item.getTitles()));

            return v;
        }

        /**
         * Builds fresh xUtils image options per call and binds the URL to the view; xUtils loads
         * the image asynchronously, so getView returns before the picture appears.
         */
        private void display(ImageView imageView, String url, boolean isCircle) {
            ImageOptions imageOptions =
                    new ImageOptions.Builder()
                            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                            .setCircular(isCircle)//设置成圆位图
                            .setCrop(true)
                            .setLoadingDrawableId(R.drawable.doctor_head)//加载中默认显示图片
                            .setFailureDrawableId(R.drawable.doctor_head)//加载失败后默认显示图片
                            .build();
            x.image().bind(imageView, url, imageOptions);
        }
    }

    private void RequestMyDoctor(final boolean isRefreshDown)
    {
        // Bails out without sending when there is no application instance, since the id and token
        // come from it.
        if(MyApplication.getInstance() == null) return;
        if(curPageLoading == true) return;
        // Set before the post is queued so a second pull that arrives before the reply is refused
        // by the check above.
        curPageLoading = true;

        String strCurRequestUrl = Constants.BASE_URL + Constants.VIP_MY_DOCTOR;

        RequestParams requestParams = new RequestParams(strCurRequestUrl);

        // The "" + concatenation turns id and token into strings whatever their type; a null token
        // would be sent as the text "null".
        requestParams.addBodyParameter("vipId", ""+ MyApplication.getInstance().getVipId());
        requestParams.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {

                // response
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                // Parse errors are swallowed, so a malformed body leaves result null and takes the
                // load-failure branch.
                DoctorVo_Entity_Result result = null;
                try {
                    result = gson.fromJson(response, DoctorVo_Entity_Result.class);
                } catch (Exception e) {

                }

                if (result == null) {
                    loadView.showEmpty("加载失败!");
                    return;
                }

                // A 403 status hands control to beforeExitCurApp with this activity and leaves the
                // list untouched.
                if(result.getStatusCode() == 403)
                {
                    MyApplication.getInstance().beforeExitCurApp(MyDoctorListActivity.this);
                    return;
                }

                if (result.getStatusCode() != 200) {
                    loadView.showEmpty("加载失败! " + result.getMessage());
                    return;
                }

                // The early returns above and here skip onRefreshComplete in this method, but
                // onFinished still completes the refresh afterwards.
                if (result.getResult() == null) {
                    loadView.showEmpty("暂无信息!");
                    return;
                }

                // A fresh load replaces everything; a pull-up keeps the rows already shown.
                if(isRefreshDown)
                {
                    adapter.clearAllData();
                }

                // ArrayAdapter.add takes a single element, so each successful reply adds exactly
                // one doctor row.
                adapter.add(result.getResult());

                // notify
                adapter.notifyDataSetChanged();

                listView.onRefreshComplete();

                // With no rows after the update the no_detail text is shown; otherwise the tip
                // view is hidden to reveal the list.
                if(adapter.getCount() == 0)
                {
                    loadView.showEmpty(getString(R.string.no_detail));
                }
                else
                {
                    loadView.hide();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a fresh load clears the list and shows the failure tip; a failed pull-up
                // keeps the rows already shown.
                if(isRefreshDown)
                {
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
                // onFinished follows success, error and cancel alike, so the guard is released in
                // every case; onRefreshComplete is repeated here to also cover the cancel path.
                curPageLoading = false;
                listView.onRefreshComplete();
            }
        });
    }

    @Subscribe
    public void onEventMainThread(Event event1) {
        // onMainThread
        System.out.println("onEventMainThread() ..........");
        if (event1 == null) return;

        // An exit request finishes this screen and then ends the whole process with
        // System.exit(0).
        if (event1 instanceof MainEvent_ExitApp) {
            finish();
            System.exit(0);
            return;
        }

    }
}
