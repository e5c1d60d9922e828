/*
 * Fills one list in one of two modes, chosen in initView from whether the intent carries
 * "chapterJiFen", and that choice (points) is then read by the item click handler and by onCreate
 * to pick the request. Goods mode posts through xUtils and fills MyAdapter from a Gson-parsed
 * reply. Points mode posts through ClientApi, and a single listener serves both the product list
 * and the payment-info request, told apart by their request index. initView must run before either
 * request, since the requests and their replies use loadView, adapter and the attached list
 * adapter, all set there.
 */
package com.dalralio.musictherapy.activity;

import Bean.Base_Entity;
import Bean.GoodsVo_Entity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.RechargeAdapter;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.model.FunBuying;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;

import constants.Constants;
import constants.MACRO;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员充值: the goods on sale (goods/list); tapping one opens SelectPayActivity with it under
 * MACRO.NORMAL_OBJ. Opened without extras (home and me tabs) or, from the old points screens,
 * with "chapterJiFen" (the points of the package that could not be bought) and "userJiFen" (the
 * user's points), -1 when there is no package; these are shown above the list. Opened so, it is
 * the points recharge: the points products (data/product_list) in RechargeAdapter; a tap asks
 * the payment info (pay/init_pay) and opens PayActivity with it.
 */
public class RechargeActivity extends BaseActivity {

    private TopBarView top_view;
    private TextView textview_tip;
    private LoadTipView loadView;
    private ListView listView;
    /**
     * Always built, but attached to the list only in goods mode.
     */
    private MyAdapter adapter;
    /**
     * Set from hasExtra alone, so an extra value of -1 still selects points mode.
     */
    private boolean points;
    /**
     * RechargeAdapter is given this same list instance; replies refill it in place rather than
     * replacing it, so the adapter sees the new rows.
     */
    private List<FunBuying> products = new ArrayList<FunBuying>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity);
        // Must come before the request below: it sets points and loadView.
        initView();

        loadView.showLoading();
        if (points) {
            RequestProducts();
        } else {
            RequestGoodsList();
        }
    }

    private void initView() {
        top_view = (TopBarView) findViewById(R.id.top_view);
        points = getIntent().hasExtra("chapterJiFen");
        top_view.setTitle(points ? "充值积分" : "会员充值");
        top_view.getIv_left().setImageResource(R.drawable.back);
        top_view.getIv_left().setVisibility(View.VISIBLE);
        top_view.getIv_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        int chapterJiFen = getIntent().getIntExtra("chapterJiFen", -1);
        int userJiFen = getIntent().getIntExtra("userJiFen", -1);
        textview_tip = (TextView) findViewById(R.id.textview_tip);
        // Both values must be 0 or more. For example, 30 and 10 show "该套餐需要30积分，您当前积分为10，请先充值"; a
        // missing extra reads as -1 and leaves the tip as the layout sets it.
        if (chapterJiFen >= 0 && userJiFen >= 0) {
            textview_tip.setText("该套餐需要" + chapterJiFen + "积分，您当前积分为" + userJiFen + "，请先充值");
            textview_tip.setVisibility(View.VISIBLE);
        }

        listView = (ListView) findViewById(R.id.lv_list);
        adapter = new MyAdapter(this, R.layout.recharge_activity_item);
        // Only one adapter is ever attached; the cast in pointsListener.onComplete relies on this
        // being RechargeAdapter in points mode.
        listView.setAdapter(points ? new RechargeAdapter(this, products) : adapter);
        listView.setOnItemClickListener(itemClick);

        loadView = (LoadTipView) findViewById(R.id.loadView);
        loadView.setEmptyCanPullRefresh(false);
        loadView.setCanLoadAgain(false);
        loadView.setRelevanceView(listView);
    }

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes products directly, since this list has no header row. PayActivity
            // is opened later, from the payment-info reply, not here.
            if (points) {
                RequestFundPay(products.get(position));
                return;
            }
            GoodsVo_Entity goods = adapter.getItem(position);
            // Stops here when there is no goods item at this position.
            if (goods == null) return;
            Intent intent = new Intent(RechargeActivity.this, SelectPayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(MACRO.NORMAL_OBJ, goods);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    };

    // 积分产品列表
    private void RequestProducts() {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
        // The reply comes back to pointsListener tagged FunBuying_num; the payment-info request
        // below shares the listener under UserFundPay_num.
        ClientApi.httpPostRequest(ClientApi.new_productlist, ClientApi.FunBuying_num, params, pointsListener);
    }

    // 获取支付信息
    private void RequestFundPay(FunBuying product) {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
        params.put("product_id", product.getId());
        ClientApi.httpPostRequest(ClientApi.new_UserFundPay, ClientApi.UserFundPay_num, params, pointsListener);
    }

    private HttpEventListener pointsListener = new HttpEventListener() {
        @Override
        public void onError(Exception e, int reqindex) {
            // A failed list load replaces the list with the fail view; a failed payment request
            // only shows a toast and leaves the list as it is.
            if (reqindex == ClientApi.FunBuying_num) {
                loadView.showLoadFail();
            } else {
                AppUtils.ShowToast(RechargeActivity.this, getString(R.string.link_fall));
            }
        }

        @Override
        public void onComplete(String reponse, int reqindex) {
            if (reqindex == ClientApi.FunBuying_num) {
                List<FunBuying> list = ParseJsonUtil.parsenewFunBuying(reponse);
                // Cleared before refilling, so a reply that fails to parse also empties the list
                // on screen.
                products.clear();
                if (list != null) {
                    products.addAll(list);
                }
                ((RechargeAdapter) listView.getAdapter()).notifyDataSetChanged();
                // A null parse result counts as a failure, while an empty list means nothing to
                // show.
                if (list == null)
                    loadView.showEmpty("加载失败!");
                else if (products.isEmpty())
                    loadView.showEmpty(getString(R.string.no_detail));
                else
                    loadView.hide();
            } else if (reqindex == ClientApi.UserFundPay_num) {
                JSONObject reply = null;
                try {
                    // An unparsable reply leaves reply null, which leads to the generic link_fall
                    // toast below.
                    reply = new JSONObject(reponse);
                } catch (Exception e) {
                }
                // A missing err_code reads as -1 and fails. For example,
                // {"err_code":0,"data":{...}} goes on, while {"err_code":2,"err_msg":"x"} shows
                // the toast "x".
                if (reply == null || reply.optInt("err_code", -1) != 0 || reply.optJSONObject("data") == null) {
                    AppUtils.ShowToast(RechargeActivity.this, reply == null ? getString(R.string.link_fall) : reply.optString("err_msg"));
                    return;
                }
                Intent intent = new Intent(RechargeActivity.this, PayActivity.class);
                // optString turns a missing link or payinfo into an empty string rather than
                // failing.
                intent.putExtra("link", reply.optJSONObject("data").optString("link"));
                intent.putExtra("payinfo", reply.optJSONObject("data").optString("payinfo"));
                intent.putExtra("title", "充值积分");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    // 服务器端获取商品列表
    private void RequestGoodsList() {
        // Returning here leaves loadView showing the loading state started in onCreate.
        if (MyApplication.getInstance() == null) return;

        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.GOODS_LIST);
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The date format lets Gson read date fields in "yyyy-MM-dd HH:mm:ss" form.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                GoodsVo_Entity_Result outResultList = null;
                try {
                    // A Gson exception leaves outResultList null, which shows "加载失败!".
                    outResultList = gson.fromJson(result, GoodsVo_Entity_Result.class);
                } catch (Exception e) {
                }

                if (outResultList == null) {
                    loadView.showEmpty("加载失败!");
                    return;
                }
                // Checked before the general status test, so a 403 leads to beforeExitCurApp
                // instead of an error message, and the load view is left untouched.
                if (outResultList.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(RechargeActivity.this);
                    return;
                }
                // Any status other than 200, or a reply without a result array, shows the server's
                // message after "加载失败! ".
                if (outResultList.getStatusCode() != 200 || outResultList.getResult() == null) {
                    loadView.showEmpty("加载失败! " + outResultList.getMessage());
                    return;
                }

                // Old goods are cleared first, so a reload replaces the rows instead of appending
                // to them.
                adapter.clear();
                for (int i = 0; i < outResultList.getResult().length; i++) {
                    adapter.add(outResultList.getResult()[i]);
                }
                adapter.notifyDataSetChanged();

                // An empty result array shows no_detail instead of an empty list.
                if (adapter.getCount() == 0)
                    loadView.showEmpty(getString(R.string.no_detail));
                else
                    loadView.hide();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Emptying the list keeps goods from an earlier load from showing behind the fail
                // view.
                adapter.clear();
                adapter.notifyDataSetChanged();
                loadView.showLoadFail();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Inflates resourceId only when no recycled row is offered, and looks up the two text views on
     * every call.
     */
    public class MyAdapter extends ArrayAdapter<GoodsVo_Entity> {

        private int resourceId;
        private LayoutInflater mLayoutInflater;

        public MyAdapter(Context context, int textViewResourceId) {
            // The row layout is also handed to ArrayAdapter, but getView is overridden, so
            // ArrayAdapter never binds text itself.
            super(context, textViewResourceId);
            resourceId = textViewResourceId;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoodsVo_Entity item = getItem(position);
            View v = convertView;
            if (v == null) {
                v = mLayoutInflater.inflate(resourceId, parent, false);
            }
            TextView textview_name = (TextView) v.findViewById(R.id.textview_name);
            TextView textview_price = (TextView) v.findViewById(R.id.textview_price);
            textview_name.setText(StringUtils.getStringValueEx(item.getName()));
            textview_price.setText("￥" + StringUtils.getStringValueEx(item.getPrice()));
            return v;
        }
    }

    /**
     * Reply of goods/list: result is an array of goods.
     */
    static class GoodsVo_Entity_Result extends Base_Entity {
        /**
         * Filled by Gson from the reply's "result" field; it stays null when that field is absent,
         * which the 200 check handles.
         */
        private GoodsVo_Entity[] result;

        public GoodsVo_Entity[] getResult() {
            return result;
        }
    }
}
