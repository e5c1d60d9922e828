/*
 * Lists the member's orders in a pull-to-refresh list, paged 20 per request. initView starts the
 * first load; pull-down reloads page 1 and replaces the rows, while pull-up asks for the page
 * after curPageIndex and appends it. RequestOrderList posts the member id, token, page size and
 * page number, parses the paged reply with Gson, and updates the adapter and the LoadTipView.
 * Meanwhile curPageLoading allows one list request in flight at a time. RequestBillStatus posts a
 * bill id and reports the receipt result with toasts, showing a progress indicator while it runs,
 * and an exit-app event on the EventBus closes the activity and ends the process.
 */
package com.dalralio.musictherapy.activity;

import Bean.BillVo_Entity;
import Bean.BillVo_Entity_Result;
import Bean.BillVo_Entity_ResultP;
import Bean.MusicVo_Entity;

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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.utils.DateTimeUtil;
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
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyOrderListActivity extends BaseActivity {

    /**
     * Last page whose rows are shown; it advances only when a pull-up returns at least one item.
     * Example: after page 1 loads, a pull-up sends page 2; if rows come back this becomes 2 and
     * the next pull-up sends 3, but an empty or failed pull-up leaves it at 1, so the same page is
     * asked for again.
     */
    private int         curPageIndex = 1;
    /**
     * Set when RequestOrderList starts a post and cleared in onFinished; calls made while it is
     * true are dropped.
     */
    private boolean     curPageLoading = false;


    private TopBarView top_bar;
    private ImageView iv_top_left;
    private PullToRefreshListView listView;
    private LoadTipView loadView;
    private MyAdapter   adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy so the exit event reaches this screen for its
        // whole life.
        EventBus.getDefault().register(this);

        setContentView(R.layout.myorder_list_activity);
        initView();

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    private void initView() {

        top_bar = (TopBarView)this.findViewById(R.id.top_view);
        top_bar.setTitle("我的订单");
        iv_top_left = top_bar.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // List View
        listView = (PullToRefreshListView) this.findViewById(R.id.pull_lv);
        // BOTH enables pull-down (reload) and pull-up (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new MyAdapter(this, R.layout.myorder_list_item);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(orderOnRefresh);
        listView.setOnItemClickListener(itemClick);

        loadView = (LoadTipView)findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(listView);

        // The adapter was just created and is empty, so this always shows the loading tip and
        // fetches page 1 as a replacing load.
        if(adapter.getCount() == 0)
        {
            loadView.showLoading();
            RequestOrderList(true);
        }
    }

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    // pull to refresh
    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {

            // Reset before the request so the reload sends page 1.
            curPageIndex = 1;
            RequestOrderList(true);
        }

        //上拉刷新
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // curPageIndex is not touched here; the request computes the next page and the
            // callback commits it only if rows arrive.
            RequestOrderList(false);
        }
    };

    /**
     * Row adapter over BillVo_Entity; each row shows goods name, order number, creation time,
     * price, payment type and status text.
     */
    public class MyAdapter extends ArrayAdapter<BillVo_Entity> {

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
            final BillVo_Entity item = getItem(position);
            View v = null;
            // Inflates only when there is no recycled view; every text set below is rewritten per
            // call, so reused rows do not keep stale values.
            if (convertView == null) {
                v = mLayoutInflater.inflate(resourceId, parent, false);
            } else {
                v = convertView;
            }

            // 名称
            TextView tv_name = (TextView) v.findViewById(R.id.textview_name);
            TextView tv_no = (TextView) v.findViewById(R.id.textview_bianhao);
            TextView tv_date = (TextView) v.findViewById(R.id.textview_date);
            TextView tv_price = (TextView) v.findViewById(R.id.textview_jiage);
            // detail
            TextView tv_zhifufangshi = (TextView) v.findViewById(R.id.textview_zhifufangshi);
            TextView tv_dingdanzhuangtai = (TextView) v.findViewById(R.id.textview_dingdanzhuangtai);
            TextView tv_wuliu = (TextView) v.findViewById(R.id.textview_wuliu);
            TextView tv_shouhuo = (TextView) v.findViewById(R.id.textview_shouhuo);

            tv_name.setText(StringUtils.getStringValueEx(item.getGoods_name()));
            tv_no.setText("订单编号:" + StringUtils.getStringValueEx(item.getBillId()));
            // The creation time is formatted with the pattern passed to DateTimeUtil.GetDateStr.
            tv_date.setText("创建时间:" + DateTimeUtil.GetDateStr(item.getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
            // The amount is concatenated as-is between the price label and the yuan suffix, with
            // no rounding or formatting.
            tv_price.setText("价格￥:" + item.getAmount() + "元");
            tv_zhifufangshi.setText("支付方式:" + StringUtils.getStringValueEx(item.getPay_type_name()));
            tv_dingdanzhuangtai.setText("订单状态:" + StringUtils.getStringValueEx(item.getStatusDes()));

            return v;
        }
    }

    private void RequestOrderList(final boolean isRefreshDown)
    {
        // Without an application instance there is no id or token to send, so nothing is
        // requested.
        if(MyApplication.getInstance() == null) return;
        if(curPageLoading == true) return;
        curPageLoading = true;

        String strCurRequestUrl = Constants.BASE_URL + Constants.BILL_LIST;

        RequestParams requestParams = new RequestParams(strCurRequestUrl);

        requestParams.addBodyParameter("vipId", ""+ MyApplication.getInstance().getVipId());
        requestParams.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        // Fixed page size of 20 per request.
        requestParams.addBodyParameter("pageSize", "20");
        // a pull-up asks for the next page and counts it once its rows arrive
        requestParams.addBodyParameter("page", ""+(isRefreshDown ? curPageIndex : curPageIndex + 1));

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {

                // response
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                BillVo_Entity_ResultP result = null;
                try {
                    // A parse error is swallowed and leaves result null, which shows the
                    // load-failure text below.
                    result = gson.fromJson(response, BillVo_Entity_ResultP.class);
                } catch (Exception e) {

                }

                if (result == null) {
                    loadView.showEmpty("加载失败!");
                    return;
                }

                // A 403 status passes this activity to beforeExitCurApp and leaves the list as it
                // is.
                if(result.getStatusCode() == 403)
                {
                    MyApplication.getInstance().beforeExitCurApp(MyOrderListActivity.this);
                    return;
                }

                if (result.getStatusCode() != 200) {
                    loadView.showEmpty("加载失败! " + result.getMessage());
                    return;
                }

                // A missing result body shows failure with the server message, while a missing
                // items array just below shows "暂无信息!"; both return before onRefreshComplete here,
                // but onFinished still completes the refresh.
                if (result.getResult() == null) {
                    loadView.showEmpty("加载失败! " + result.getMessage());
                    return;
                }


                if (result.getResult().getItems() == null) {
                    loadView.showEmpty("暂无信息!");
                    return;
                }

                // A fresh load replaces every row; a pull-up keeps the existing ones.
                if (isRefreshDown) {
                    adapter.clearAllData();
                }

                int nItemCount = result.getResult().getItems().length;

                if (nItemCount > 0) {
                    // The page is counted only once rows have arrived, matching the page number
                    // computed when the request was built.
                    if(isRefreshDown == false) curPageIndex = curPageIndex + 1;
                    for (int i = 0; i < result.getResult().getItems().length; i++) {
                        adapter.add(result.getResult().getItems()[i]);
                    }
                } else {
                    // An empty pull-up shows a no-more-data toast; an empty pull-down falls
                    // through to the no_detail tip below.
                    if (isRefreshDown == false) {
                        RxToast.success(MyOrderListActivity.this, getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
                    }
                }

                // notify
                adapter.notifyDataSetChanged();

                listView.onRefreshComplete();

                // With no rows the no_detail text is shown; otherwise the tip view is hidden so
                // the list is visible.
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
                // keeps what is already shown.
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
                // Runs after success, error or cancel, so the guard is always released;
                // onRefreshComplete is repeated here to cover the cancel path.
                curPageLoading = false;
                listView.onRefreshComplete();
            }
        });
    }


    /**
     * Posts one bill id with the member credentials and reports the receipt result by toast; it
     * does not check curPageLoading, so it can run alongside a list load.
     */
    private void RequestBillStatus(String billId)
    {
        if(MyApplication.getInstance() == null) return;

        String strCurRequestUrl = Constants.BASE_URL + Constants.BILL_STATUS;

        RequestParams requestParams = new RequestParams(strCurRequestUrl);

        requestParams.addBodyParameter("vipId", ""+ MyApplication.getInstance().getVipId());
        requestParams.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        requestParams.addBodyParameter("billId", billId);

        // Pairs with hideProgress in onFinished, which runs on every outcome.
        showProgress();

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {

                // response
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd")
                        .create();
                BillVo_Entity_Result result = null;
                try {
                    result = gson.fromJson(response, BillVo_Entity_Result.class);
                } catch (Exception e) {

                }

                // 错误
                if(result == null || result.getStatusCode()!=200)
                {
                    // A null parse result and any status other than 200 both count as failure.
                    RxToast.error(MyOrderListActivity.this, "收货失败!", Toast.LENGTH_SHORT, true).show();
                }
                else
                {
                    RxToast.success(MyOrderListActivity.this, "收货成功!", Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                // Every error, network or otherwise, ends in the same failure toast.
                RxToast.error(MyOrderListActivity.this, "收货失败!", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled request is reported as a failure as well.
                RxToast.error(MyOrderListActivity.this, "收货失败!", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }

    @Subscribe
    public void onEventMainThread(Event event1) {
        // onMainThread
        System.out.println("onEventMainThread() ..........");
        if (event1 == null) return;

        // An exit request finishes this screen and then ends the process with System.exit(0).
        if (event1 instanceof MainEvent_ExitApp) {
            finish();
            System.exit(0);
            return;
        }

    }
}
