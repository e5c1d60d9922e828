/*
 * Shows a single notice. The title and body passed as the intent extras "mtitle" and "mcontent" go
 * into the top bar and a text view, and the back arrow closes the screen. It also holds a row
 * adapter, a reply listener, and list and mark-read request methods built the same way as on the
 * message list screen, with the same request constants and page size of 12.
 */
package com.dalralio.musictherapy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.ConstantReturnList;
import com.dalralio.musictherapy.model.MessagelistModel;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;

import java.util.ArrayList;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private TopBarView top_view ;
    private ImageView iv_top_left;
    private LinearLayout layout_tvs;
    private LoadTipView loadView;
    private static final int GET_DATA_MESSAGE=67;//消息列表
    private static final int SET_DATA_MESSAGE=111;//消息已读
    private int page=0;
    private ArrayList<MessagelistModel> mData;
    private TextView tv_content;
    private HomeAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Title and body text from the launching intent; each is null when its extra was not put.
     */
    private String mcontent,mtitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.messagedetail_activity);
        // The extras are read before initview because initview writes them straight into the
        // views.
        mcontent=getIntent().getStringExtra("mcontent");
        mtitle=getIntent().getStringExtra("mtitle");
        initview();
    }

    private void initview(){
        top_view = (TopBarView) findViewById(R.id.top_bar);
        // Concatenating with an empty string turns a missing title into the literal text "null"
        // rather than passing null to setTitle.
        top_view.setTitle(""+mtitle);

        iv_top_left = top_view.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(this);

        tv_content=(TextView)findViewById(R.id.messagedetail_item_content);
        // Two spaces and a tab before the body indent its first line; a missing body shows as
        // "null".
        tv_content.setText("  \t"+mcontent);
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == iv_top_left.getId()) {
            finishActivity();
        }
    }



    /**
     * Binds rows from mData like the list screen's adapter: status 1 gives the pinkcycle dot and
     * anything else gives pinkcycle_no. A tap on the content does nothing here.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder>
    {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
                    MessageDetailActivity.this).inflate(R.layout.message_item, parent,
                    false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position)
        {

            holder.tv_content.setText(mData.get(position).getContent());
            holder.tv_time.setText(mData.get(position).getCreate_time());
            // parseInt throws NumberFormatException when the status is not a decimal integer.
            int status=Integer.parseInt(mData.get(position).getStatus());
            holder.tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            if(status==1){
                holder.iv_pic.setImageResource(R.drawable.pinkcycle);
            }else {
                holder.iv_pic.setImageResource(R.drawable.pinkcycle_no);
            }
        }

        @Override
        public int getItemCount()
        {
            return mData.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder
        {

            TextView tv_content;
            TextView tv_time;
            ImageView iv_pic;
            public MyViewHolder(View view)
            {
                super(view);
                tv_content = (TextView) view.findViewById(R.id.message_item_content);
                tv_time = (TextView) view.findViewById(R.id.message_item_time);
                iv_pic= (ImageView) view.findViewById(R.id.message_item_pic);
            }
        }
    }
    /**
     * Dispatches on reqindex. A list reply with Err_Code 0 is appended to mData and the adapter is
     * notified on the UI thread. A mark-read reply triggers a page 1 request without emptying
     * mData first, so page 1's rows are added after what it already holds.
     */
    private HttpEventListener httpListener = new HttpEventListener() {

        @Override
        public void onComplete(String reponse, int reqindex) {
            AppUtils.dismissProgress();
            loadView.hide();
            if (GET_DATA_MESSAGE == reqindex) {
                ConstantReturnList<MessagelistModel> constantReturnList = ConstantReturnList
                        .fromJson(reponse, MessagelistModel.class);
                if (constantReturnList.getErr_Code() == 0) {
                    AppUtils.printLog_e("123",""+constantReturnList.getData().toString());
                    mData.addAll(constantReturnList.getData());
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            if(SET_DATA_MESSAGE == reqindex){
                requestMessagePage(1);
            }

        }

        // Failures show the load-failed tip and a toast that tells a missing network from other
        // errors.
        @Override
        public void onError(Exception e, int reqindex) {
            AppUtils.dismissProgress();
            loadView.showLoadFail();
            if (e instanceof NetWorkException) {
                AppUtils.ShowToast(MessageDetailActivity.this,
                        getString(R.string.not_network));
            } else {
                AppUtils.ShowToast(MessageDetailActivity.this,
                        getString(R.string.link_fall));
            }
        }

        @Override
        public void onCancel() {

        }

    };

    //获取消息列表网络请求
    private void requestMessagePage(int mpage) {
        // Page 1 is sent at any time, and any other page only if it is above the last one
        // requested. page is updated before the reply arrives, and each request asks for 12 items
        // for the current user's uid.
        if(page<mpage||mpage==1){
            RequestParams params = new RequestParams();
            params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
            page=mpage;
            params.put("page", mpage);
            params.put("pagesize", 12);
            String urlString = ClientApi.new_Getmessagelist;
            ClientApi.httpPostRequest(urlString, GET_DATA_MESSAGE, params, httpListener);
        }
    }

    //设置消息已读
    private void setMessageread(String id) {
        // msg_id is added only for a non-null id; with null the request carries just the uid.
        RequestParams params = new RequestParams();
        params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
        if(id!=null){
            params.put("msg_id", id);
        }
        String urlString = ClientApi.new_Messagehadread;
        ClientApi.httpPostRequest(urlString, SET_DATA_MESSAGE, params, httpListener);
    }
}
