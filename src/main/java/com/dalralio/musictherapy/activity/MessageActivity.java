/*
 * Shows the user's notices in a paged RecyclerView and lets the user open them and mark them read.
 * The rows come from the list cached on MyApplication or, if there is none, from a fetch of page
 * 1. Every change of scroll state checks whether the last visible row is near the end, and if so
 * asks requestMessagePage for the next page of 12. Tapping a row opens the detail screen and marks
 * that message read, and "ignore all" marks everything read. All replies reach one listener, which
 * appends list pages to mData, or, after a mark-read, empties mData and restarts from page 1.
 */
package com.dalralio.musictherapy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.ActivityJumpManager;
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

public class MessageActivity extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private TopBarView top_view ;
    private ImageView iv_top_left;
    private TextView tv_right;
    private LinearLayout layout_tvs;
    private LoadTipView loadView;
    private static final int GET_DATA_MESSAGE=67;//消息列表
    private static final int SET_DATA_MESSAGE=111;//消息已读
    /**
     * Highest page requested so far. It is 0 before any request, and it stays 0 when the list
     * comes from the application cache.
     */
    private int page=0;
    private ArrayList<MessagelistModel> mData;

    private HomeAdapter mAdapter;
    private RecyclerView mRecyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.message_activity);
        initview();
        // A cast does not copy, so mData is the cached list object itself, and the later addAll
        // and clear calls change MyApplication.allMessage as well.
        mData= (ArrayList<MessagelistModel>) MyApplication.allMessage;
        // With no cached list, the loading tip is shown and an empty list is created so that
        // getItemCount works before page 1 arrives.
        if(mData==null){
            loadView.showLoading();
            mData=new ArrayList<>();
            requestMessagePage(1);
        }else {
            loadView.hide();
            setData();
        }
    }

    private void initview(){
        top_view = (TopBarView) findViewById(R.id.top_bar);
        top_view.setTitle("我的通知");

        iv_top_left = top_view.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(this);

        tv_right = top_view.getTv_right();
        tv_right.setText("忽略全部");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);

        mRecyclerView = (RecyclerView) findViewById(R.id.id_message_recyclerview);
        //设置布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //设置adapter
        mAdapter = new HomeAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // This runs on every change of scroll state, including when scrolling stops, so the paging
        // check can fire several times per gesture; requestMessagePage drops the repeats.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                AppUtils.printLog_e("当前的state",""+newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    int lastItemPosition = linearManager.findLastVisibleItemPosition();
                    //最后可见的Item接近列表末尾时，请求下一页
                    int firstItemPosition=linearManager.findFirstVisibleItemPosition();
                    // Pages hold 12 items, so nextPage is the number of full pages plus one. With
                    // 12 rows nextPage is 2, and a request fires once the last visible position
                    // passes 7. After page 2 returns 8 rows the size is 20, nextPage is still 2,
                    // and the page guard stops a repeat. An empty list gives nextPage 1, which
                    // this check never requests.
                    int nextPage=mData.size()/12+1;
                    if(mData.size()-5<lastItemPosition&&nextPage!=1){
                        requestMessagePage(nextPage);
                    }
                    AppUtils.printLog_e("当前的weizhi",""+lastItemPosition+"   "+firstItemPosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

    }

    /**
     * Setting the same adapter again makes the RecyclerView rebind every row from mData, which is
     * how a cached list gets drawn.
     */
    private void setData(){

        mRecyclerView.setAdapter(mAdapter);


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == iv_top_left.getId()) {
            finishActivity();
        }else if (v.getId() == tv_right.getId()){
            AppUtils.printLog_e("","忽略全部");
              setMessageread(null);
        }
    }



    /**
     * Reads mData live, with no copy of its own, so any change to mData needs a notify call or a
     * rebind before it shows.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder>
    {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
                    MessageActivity.this).inflate(R.layout.message_item, parent,
                    false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position)
        {

            holder.tv_content.setText(mData.get(position).getContent());
            holder.tv_time.setText(mData.get(position).getCreate_time());
            // Status arrives as text, and parseInt throws NumberFormatException if it is not a
            // decimal integer. Only 1 gets the pinkcycle dot; every other value gets pinkcycle_no.
            int status=Integer.parseInt(mData.get(position).getStatus());
            // The position is captured at bind time. A click opens the detail screen with the
            // row's content and author nickname, then marks that message read, and the reply to
            // that reloads the list from page 1.
            holder.tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityJumpManager.toMessageDetailActivity(mActivity, mData.get(position).getContent(), mData.get(position).getAuthor_nickname());
                    setMessageread(mData.get(position).getId());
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
     * One listener serves both requests, and reqindex (the constant passed to httpPostRequest)
     * tells a list page from a mark-read reply. Every reply, whatever its code, first closes the
     * progress dialog and hides the loading tip.
     */
    private HttpEventListener httpListener = new HttpEventListener() {

        @Override
        public void onComplete(String reponse, int reqindex) {
            AppUtils.dismissProgress();
            loadView.hide();
            if (GET_DATA_MESSAGE == reqindex) {
                ConstantReturnList<MessagelistModel> constantReturnList = ConstantReturnList
                        .fromJson(reponse, MessagelistModel.class);
                // Rows are appended only when Err_Code is 0; any other code leaves mData and the
                // view unchanged. runOnUiThread makes the adapter call happen on the UI thread,
                // and runs it at once if already there.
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
            // A finished mark-read empties the list and asks for page 1 again, so the read dots
            // are redrawn.
            if(SET_DATA_MESSAGE == reqindex){
                mData.clear();
                requestMessagePage(1);
            }

        }

        @Override
        public void onError(Exception e, int reqindex) {
            AppUtils.dismissProgress();
            // Any failure shows the load-failed tip, and the toast tells a missing network
            // (NetWorkException) apart from other errors.
            loadView.showLoadFail();
            if (e instanceof NetWorkException) {
                AppUtils.ShowToast(MessageActivity.this,
                        getString(R.string.not_network));
            } else {
                AppUtils.ShowToast(MessageActivity.this,
                        getString(R.string.link_fall));
            }
        }

        @Override
        public void onCancel() {

        }

    };

    //获取消息列表网络请求
    private void requestMessagePage(int mpage) {
        // A request goes out only for page 1 or for a page past the last one requested.
        if(page<mpage||mpage==1){
        RequestParams params = new RequestParams();
        params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
        // page is recorded when the request is sent, not when the reply comes, so scroll events in
        // between do not send the same page again. Page 1 always passes, which is how a reload
        // after mark-read restarts the count.
        page=mpage;
        params.put("page", mpage);
        params.put("pagesize", 12);
        String urlString = ClientApi.new_Getmessagelist;
        ClientApi.httpPostRequest(urlString, GET_DATA_MESSAGE, params, httpListener);
        }
    }

    //设置消息已读
    private void setMessageread(String id) {
        // With an id, msg_id names one message; with null only the uid is sent, the form the
        // ignore-all button uses. Either reply leads to a full reload from page 1.
        RequestParams params = new RequestParams();
        params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
        if(id!=null){
            params.put("msg_id", id);
        }
        String urlString = ClientApi.new_Messagehadread;
        ClientApi.httpPostRequest(urlString, SET_DATA_MESSAGE, params, httpListener);
    }
}
