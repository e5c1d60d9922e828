/*
 * Shows a payment screen for the goods item passed in the intent and turns the user's choice into
 * a bill. On create it posts for the list of pay types and fills MyAdapter, appending a local
 * "找人代付" entry. Tapping a row stores its id in payTypeId, and the finish button then calls
 * RequestBillCreate. For a normal type, the returned pay URL opens in a browser and a Handler
 * polls the bill's status every 5 seconds until the status reaches 2, then the activity closes.
 * For the "99999999" entry, a proxy-pay bill is requested instead and its link is copied to the
 * clipboard from a dialog.
 */
package com.dalralio.musictherapy.activity;

import Bean.BillVo_Entity_Result;
import Bean.GoodsVo_Entity;
import Bean.PayTypeVo_Entity;
import Bean.PayTypeVo_Entity_Result;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.dialog.CustomDialog;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;
import com.vondear.rxtool.view.RxToast;

import constants.Constants;
import constants.MACRO;

import eventbus.Event;
import eventbus.MainEvent_ExitApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

// 支付页面页面
public class SelectPayActivity extends BaseActivity {

    /**
     * Written only by MyAdapter.selectItem and read by RequestBillCreate; it stays null until a
     * row is tapped, which blocks bill creation with a "请选择支付方式!" toast.
     */
    private String payTypeId;
    /**
     * Read from the intent before initView runs; when it is null, initView returns before wiring
     * the finish button, so none of the bill requests that dereference it can start.
     */
    private GoodsVo_Entity goodsVo_entity;
    private TopBarView top_view;
    private LoadTipView loadView;
    private ListView listView;
    private TextView textview_des0,textview_des2, textview_des3, textview_finish;

    private LinearLayout linearLayout_goumaixieyi;

    private MyAdapter adapter;


    // --关闭页面 关闭ＡＰＰ
    @Subscribe
    public void onEventMainThread(Event event) {
        // Events other than MainEvent_ExitApp are ignored here.
        System.out.println("onEventMainThread() ..........");
        if (event == null) return;

        if (event instanceof MainEvent_ExitApp) {
            finish();
            // Finishing this screen alone would leave the process alive, so exit(0) ends the whole
            // process once the exit event arrives.
            System
                    .exit(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Registration lets the exit-app event reach onEventMainThread; it is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        mActivity = this;

        // Must be read before initView, which builds the order text from it.
        goodsVo_entity = (GoodsVo_Entity) this.getIntent().getSerializableExtra(MACRO.NORMAL_OBJ);
        setContentView(R.layout.selectpay_activity);

        initView();

        // The loading state stays until RequestGoodsList's callback either hides the view or shows
        // an empty or failure state.
        loadView.showLoading();
        RequestGoodsList(true);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The polling Handler holds its runnable, so stopping it here keeps RequestBillInfo from
        // firing after the activity is gone.
        stopPayResultTimer();

        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        // 标题栏
        top_view = (TopBarView) this.findViewById(R.id.top_view);
        top_view.setTitle("支付订单");
        top_view.getIv_left().setVisibility(View.VISIBLE);
        top_view.getIv_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		/* 初始化列表 */
        listView = (ListView) this.findViewById(R.id.lv_list);
        adapter = new MyAdapter(this, R.layout.selectpay_activity_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClick);
        // 状态视图
        loadView = (LoadTipView) this.findViewById(R.id.loadView);
        // Pull-to-refresh and retry are switched off, so the pay-type list is fetched once per
        // screen, from onCreate.
        loadView.setEmptyCanPullRefresh(false);
        loadView.setCanLoadAgain(false);
        loadView.setRelevanceView(listView);

        textview_des0 = (TextView) this.findViewById(R.id.textview_des0);
        textview_des2 = (TextView) this.findViewById(R.id.textview_des2);
        textview_des3 = (TextView) this.findViewById(R.id.textview_des3);
        textview_finish = (TextView) this.findViewById(R.id.textview_finish);

        linearLayout_goumaixieyi = (LinearLayout)this.findViewById(R.id.linearLayout_goumaixieyi);

        // With no goods, the views stay blank and neither the finish button nor the agreement link
        // gets a listener.
        if (goodsVo_entity == null) return;

        // For a name "A" and a price of 30, the text reads "订单详情:A", a line break, then "订单金额:30".
        String strDes0="";
        strDes0 += ("订单详情:" + goodsVo_entity.getName()) + "\r\n";
        strDes0 += "订单金额:";
        strDes0 += goodsVo_entity.getPrice();

        textview_des0.setText(strDes0);

        textview_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is checked inside RequestBillCreate, so a tap with no pay type chosen
                // only shows a toast.
                RequestBillCreate();
            }
        });


        linearLayout_goumaixieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the purchase agreement page, built from BASE_URL_H5_READ plus "useage",
                // titled "购买协议".
                ActivityJumpManager.toMyWebActivity(SelectPayActivity.this,Constants.BASE_URL_H5_READ + "useage","购买协议",0);
            }
        });
    }


    // 列表数据项被选中时调用
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int index,long arg3) {
            // selectItem flags only the tapped row and copies its id into payTypeId;
            // notifyDataSetChanged redraws the check icons.
            adapter.selectItem(index);
            adapter.notifyDataSetChanged();
        }
    };


    // 服务器端获取 支持类型列表
    private void RequestGoodsList(final boolean isRefreshDown) {
        if (MyApplication.getInstance() == null) return;

        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.GOODS_PAYTYPE_LIST);
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The date format is set for any date fields in the entity; the response is
                // otherwise parsed as plain JSON.
                Gson gson = new GsonBuilder().setDateFormat(
                        "yyyy-MM-dd HH:mm:ss").create();

                PayTypeVo_Entity_Result outResultList = null;
                try {
                    // Any parse exception is swallowed, leaving outResultList null so the user
                    // sees "加载失败!".
                    outResultList = gson.fromJson(result,
                            PayTypeVo_Entity_Result.class);
                } catch (Exception e) {
                }

                if (outResultList == null) {
                    loadView.showEmpty("加载失败!");
                    return;
                }

                // A 403 status hands control to MyApplication.beforeExitCurApp instead of showing
                // an error in this screen.
                if (outResultList.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(SelectPayActivity.this);
                    return;
                }

                if (outResultList.getStatusCode() != 200) {
                    loadView.showEmpty("加载失败! " + outResultList.getMessage());
                    return;
                }

                if (outResultList.getResult() == null) {
                    loadView.showEmpty("加载失败! " + outResultList.getMessage());
                    return;
                }

                if (outResultList.getResult() == null) {
                    loadView.showEmpty("暂无信息!");
                    return;
                }

                if (isRefreshDown)
                    adapter.clearAllData();

                // The synthetic proxy-pay entry is added only when the server sent at least one
                // type. Two server types give three rows, the last with id "99999999", while an
                // empty array adds no proxy entry.
                if (outResultList.getResult().length > 0) {
                    for (int il = 0; il < outResultList.getResult().length; il++)
                        adapter.add(outResultList.getResult()[il]);

                    PayTypeVo_Entity entity = new PayTypeVo_Entity();
                    entity.setPayTypeId("99999999");
                    entity.setName("找人代付");
                    entity.setSelected(false);
                    adapter.add(entity);
                }
                else {
                    if (isRefreshDown) {

                    } else {
                        RxToast.success(SelectPayActivity.this,SelectPayActivity.this.getString(R.string.l_no_more_data), 0, true).show();
                    }
                }

                adapter.notifyDataSetChanged();

                // After a refresh that returned no types the adapter is empty, so the no-detail
                // message replaces the list.
                if (adapter.getCount() == 0)
                    loadView.showEmpty(SelectPayActivity.this.getString(R.string.no_detail));
                else
                    loadView.hide();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a refreshing load clears the list and shows the failure view; a failed
                // append keeps the rows already shown.
                if (isRefreshDown) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFail();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }



    /**
     * Posts the goods id without a pay type to create a proxy-pay bill. Every failure path,
     * whether a parse failure, a non-200 status, no result or a blank pay_url, shows the same
     * retry toast, and only a usable pay_url reaches the dialog.
     */
    private void RequestBillCreateDaiFu() {
        if (MyApplication.getInstance() == null) return;

        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.BILL_CREATE_DAIFU);
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        // goodsVo_entity is non-null here, because this path starts from the finish button, which
        // is wired only when the goods were present.
        params.addBodyParameter("goodsId", goodsVo_entity.getGoodsId());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                BillVo_Entity_Result resultVo = null;
                try {
                    resultVo = gson.fromJson(result, BillVo_Entity_Result.class);
                } catch (Exception e) {
                }

                if (resultVo == null) {
                    RxToast.error(SelectPayActivity.this, "创建代付失败,请重试!", 0, true).show();
                    return;
                }

                if (resultVo.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(SelectPayActivity.this);
                    return;
                }

                if (resultVo.getStatusCode() != 200) {
                    RxToast.error(SelectPayActivity.this, "创建代付失败,请重试!", 0, true).show();
                    return;
                }

                if (resultVo.getResult() == null) {
                    RxToast.error(SelectPayActivity.this, "创建代付失败,请重试!", 0, true).show();
                    return;
                }

                if (StringUtils.isBlank(resultVo.getResult().getPay_url())) {
                    RxToast.error(SelectPayActivity.this, "创建代付失败,请重试!", 0, true).show();
                    return;
                }


                // No polling is started for proxy-pay bills; this screen only hands the link to
                // the user.
                showDaiFuDailog(resultVo.getResult().getPay_url());

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                RxToast.error(SelectPayActivity.this, "创建代付失败,请重试!", 0, true).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * Builds a dialog whose confirm button copies the proxy-pay link to the clipboard for sharing.
     */
    private void showDaiFuDailog(final String link){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.hideCancelButton();
        builder.setTitle("代付提示");
        builder.setMessage("点击确定，将已自动复制好的链接粘贴发送至微信、短信或者QQ好友为您代付。");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                ClipboardManager clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                // The clipboard text is a fixed prefix followed by the link, so a link "u" becomes
                // "音乐治疗师代付链接【系统浏览器打开】:u".
                clip.setPrimaryClip(ClipData.newPlainText("Label", "音乐治疗师代付链接【系统浏览器打开】:"+link));

                RxToast.error(SelectPayActivity.this, "已复制到剪贴板!", 0, true).show();
            }});
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();

        // setMessageGravity is called on the builder after create, so it acts on the dialog that
        // create just built.
        builder.setMessageGravity();
        // With cancel off, back and outside taps do not close the dialog, and only its buttons
        // dismiss it.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void RequestBillCreate() {
        if (MyApplication.getInstance() == null) return;

        if(StringUtils.isBlank(payTypeId)){
            RxToast.error(SelectPayActivity.this, "请选择支付方式!", 0, true).show();
            return;
        }

        // This matches the synthetic entry added in RequestGoodsList, so the proxy-pay path never
        // sends "99999999" to the bill-create endpoint.
        if("99999999".compareTo(payTypeId)==0){
            RequestBillCreateDaiFu();
            return;
        }

        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.BILL_CREATE);
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("goodsId",  goodsVo_entity.getGoodsId());
        params.addBodyParameter("payTypeId", payTypeId);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                BillVo_Entity_Result resultVo = null;
                try {
                    resultVo = gson.fromJson(result, BillVo_Entity_Result.class);
                } catch (Exception e) {
                }

                if (resultVo == null) {
                    RxToast.error(SelectPayActivity.this, "创建订单失败,请重试!", 0, true).show();
                    return;
                }

                if (resultVo.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(SelectPayActivity.this);
                    return;
                }

                if (resultVo.getStatusCode() != 200) {
                    RxToast.error(SelectPayActivity.this, "创建订单失败,请重试!", 0, true).show();
                    return;
                }

                if (resultVo.getResult() == null) {
                    RxToast.error(SelectPayActivity.this, "创建订单失败,请重试!", 0, true).show();
                    return;
                }

                if (StringUtils.isBlank(resultVo.getResult().getPay_url())) {
                    RxToast.error(SelectPayActivity.this, "创建订单失败,请重试!", 0, true).show();
                    return;
                }


                // The pay URL opens in whatever app handles ACTION_VIEW, so payment happens
                // outside this activity and its outcome is learned only by polling.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(resultVo.getResult().getPay_url());
                intent.setData(content_url);
                startActivity(intent);

                // BillId must be set before polling starts, because RequestBillInfo returns at
                // once when it is blank.
                BillId = resultVo.getResult().getBillId();
                startPayResultTimer();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                RxToast.error(SelectPayActivity.this, "创建订单失败,请重试!", 0, true).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The handler and runnable are set together and cleared together; both null means no polling
     * is active.
     */
    private Handler handlerPayResultTimer = null;
    private Runnable runnablePayResultTimer = null;
    private void startPayResultTimer(){
        // Clearing any earlier chain first keeps a single polling loop even if a second bill is
        // created.
        stopPayResultTimer();

        // The no-argument Handler binds to the looper of the thread that calls
        // startPayResultTimer, so RequestBillInfo runs on that thread.
        handlerPayResultTimer = new Handler();
        runnablePayResultTimer = new Runnable() {
            @Override
            public void run() {
                // The run reschedules itself before sending the request, so polls go out every
                // 5000 ms whether or not earlier replies have arrived: at 100 ms, 5100 ms, 10100
                // ms and so on.
                handlerPayResultTimer.postDelayed(this, 5000);

                RequestBillInfo();
            }
        };
        handlerPayResultTimer.postDelayed(runnablePayResultTimer, 100);
    }

    private void stopPayResultTimer(){
        // Both references are checked, so calling stop when nothing is scheduled, as onDestroy
        // may, is harmless.
        if(handlerPayResultTimer!=null && runnablePayResultTimer!=null) {
            handlerPayResultTimer.removeCallbacks(runnablePayResultTimer);
        }
        handlerPayResultTimer=null;
        runnablePayResultTimer=null;
    }



    /**
     * Empty until RequestBillCreate succeeds; RequestBillInfo skips its request while it is blank.
     */
    private String BillId="";
    private void RequestBillInfo() {
        if (MyApplication.getInstance() == null) return;

        if(StringUtils.isBlank(BillId)) return;

        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.BILL_INFO);
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("billId",  BillId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                BillVo_Entity_Result resultVo = null;
                try {
                    resultVo = gson.fromJson(result, BillVo_Entity_Result.class);
                } catch (Exception e) {
                }

                // A bad reply, non-200 status or missing result leaves the timer running, so the
                // next poll tries again.
                if (resultVo == null) {
                    return;
                }

                if (resultVo.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(SelectPayActivity.this);
                    return;
                }

                if (resultVo.getStatusCode() != 200) {
                    return;
                }

                if (resultVo.getResult() == null) {
                    return;
                }

                // A status below 2 means the bill is not yet paid and polling goes on. Status 1
                // returns here, while status 2 or above is treated as paid.
                if(resultVo.getResult().getStatus()<2){
                    return;
                }

                // The timer is stopped before the toast and finish, so no further poll fires for
                // this bill.
                stopPayResultTimer();
                RxToast.success(SelectPayActivity.this,"支付成功!", 0, true).show();
                RequestGoodsList(true);
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancels are only logged, and the running timer keeps polling.
                System.out.println("支付失败!");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                System.out.println("支付取消!");
            }

            @Override
            public void onFinished() {
            }
        });
    }




    // 适配器
    public class MyAdapter extends ArrayAdapter<PayTypeVo_Entity> {
        /**
         * The layout id passed to the constructor, inflated for each row view.
         */
        private int resourceId;
        Context mContext;
        LayoutInflater mLayoutInflater;

        public MyAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.resourceId = textViewResourceId;
            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(mContext);
        }

        /**
         * Empties the list; the caller must call notifyDataSetChanged for the ListView to redraw.
         */
        public void clearAllData() {
            clear();
        }

        /**
         * Walks every row, flagging only the one at index and clearing the rest. An index outside
         * the range clears every flag and leaves payTypeId unchanged.
         */
        public void selectItem(int index){
            for(int i=0;i<getCount();i++){
                if(i==index){
                    getItem(i).setSelected(true);
                    payTypeId = getItem(i).getPayTypeId();
                }else {
                    getItem(i).setSelected(false);
                }
            }
        }


        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PayTypeVo_Entity gv = (PayTypeVo_Entity) getItem(position);
            // A recycled convertView is reused and a new view is inflated only when none is given;
            // every child view is looked up again on each call.
            if (convertView == null)
                convertView = mLayoutInflater.inflate(resourceId, parent, false);

            ImageView imageview_head = (ImageView) convertView.findViewById(R.id.imageView_head);
            TextView textview_des = (TextView) convertView.findViewById(R.id.textview_des);
            ImageView imageview_selected = (ImageView) convertView.findViewById(R.id.imageview_selected);

            textview_des.setText(StringUtils.getStringValueEx(gv.getName()));

            // 类型1:支付宝,2：微信
            if("1".compareTo(gv.getPayTypeId())==0){
                imageview_head.setImageResource(R.drawable.alipay);
            }else if("2".compareTo(gv.getPayTypeId())==0) {
                imageview_head.setImageResource(R.drawable.share_wechat);
            }else {
                imageview_head.setImageResource(R.drawable.about_icon);
            }

            // The check icon reflects the selected flag that selectItem sets, so
            // notifyDataSetChanged after a tap moves the check to the new row.
            if(gv.isSelected()){
                imageview_selected.setImageResource(R.drawable.login_memory);
            }else {
                imageview_selected.setImageResource(R.drawable.login_memory_n);
            }

            return convertView;
        }
    }
}
