/*
 * Shows the signed-in doctor's patients in a paged list loaded by HTTP POST. The first page is
 * requested when the screen opens, and a scroll listener asks for the next page as the user nears
 * the bottom. The shared listener appends each successful page to mData and refreshes the adapter
 * on the UI thread. The page field keeps scroll events from sending the same page twice. Tapping a
 * row opens that patient's detail screen with the row's model.
 */
package com.dalralio.musictherapy.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.ConstantReturnList;
import com.dalralio.musictherapy.model.DoctorPatientModel;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.GlideRoundTransform;
import com.dalralio.musictherapy.utils.ImageUtils;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;

import java.util.ArrayList;

public class DoctorPatientActivity extends BaseActivity implements View.OnClickListener {
    private TopBarView top_view;
    private ImageView iv_top_left;
    private TextView tv_right;
    private Activity mActivity;
    private LinearLayout layout_tvs;
    private LoadTipView loadView;


    private RecyclerView mRecyclerView;
    private HomeAdapter mAdapter;
    /**
     * Stays null until the first successful response, and the adapter reads it directly. setData
     * therefore creates the adapter only after this list exists.
     */
    private ArrayList<DoctorPatientModel> mData;
    /**
     * Highest page number requested so far, less one after a failed request. requestPatientPage
     * sends a request only for a larger page, or for page 1.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.doctorpatient_activity);
        initview();
        // On a fresh instance mData is null here, so the first page is requested while the loading
        // tip shows.
        if (mData == null) {
            loadView.showLoading();
            requestPatientPage(1);
        } else {
            loadView.hide();
            setData();
        }
    }

    private void initview() {
        top_view = (TopBarView) findViewById(R.id.top_bar);
        top_view.setTitle("我的患者");
        iv_top_left = top_view.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(this);

        tv_right = top_view.getTv_right();
        tv_right.setText("忽略全部");
        tv_right.setOnClickListener(this);

        loadView = (LoadTipView) findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(false);

        mRecyclerView = (RecyclerView) findViewById(R.id.id_doctorpatient_recyclerview);
        // A LinearLayoutManager is needed because the scroll listener only computes the next page
        // when the manager is of this type.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                AppUtils.printLog_e("当前的state", "" + newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    int lastItemPosition = linearManager.findLastVisibleItemPosition();
                    linearManager.findFirstVisibleItemPosition();
                    if (mData != null) {
                        // 接近列表底部时请求下一页
                        int nextPage = mData.size() / 12 + 1;
                        // The request fires once the last visible index passes size-5. With 24
                        // rows, that means index 20 or more. Many scroll events request the same
                        // page, but requestPatientPage drops all but the first.
                        if (mData.size() - 5 < lastItemPosition)
                            requestPatientPage(nextPage);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    private void setData() {

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new HomeAdapter();
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == iv_top_left.getId()) {
            finishActivity();
        }
    }

    private void requestPatientPage(int pageToLoad) {
        // Page 1 always passes the check, so it reloads from scratch. Any other page is sent only
        // if it is above the last page requested.
        if (page < pageToLoad || pageToLoad == 1) {
            RequestParams params = new RequestParams();
            params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
            params.put("page", pageToLoad);
            // The page is recorded before the response arrives, so scroll events that come while
            // the request is in flight are ignored.
            page = pageToLoad;
            String urlString = ClientApi.new_DoctorPatiens;
            // 67 is the request index passed back to onComplete, which acts only on that index.
            ClientApi.httpPostRequest(urlString, 67, params, httpListener);
        }
    }

    private HttpEventListener httpListener = new HttpEventListener() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(String reponse, int reqindex) {
            AppUtils.dismissProgress();
            // The loading tip is hidden on every completion, even when the server reports an error
            // code.
            loadView.hide();

            if (67 == reqindex) {
                ConstantReturnList<DoctorPatientModel> constantReturnList = ConstantReturnList.fromJson(reponse, DoctorPatientModel.class);

                if (constantReturnList.getErr_Code() == 0) {
                    AppUtils.printLog_e("123", "" + reponse);
                    // A page-1 response replaces the list and any later page is appended. For
                    // example, two pages of 12 give 24 rows.
                    if (mData == null || page == 1) {
                        mData = new ArrayList<>();
                    }
                    mData.addAll(constantReturnList.getData());
                    // setData is posted to the main thread because adapter notifications must run
                    // there.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setData();
                        }
                    });


                }

            }

        }

        @Override
        public void onError(Exception e, int i) {
            AppUtils.dismissProgress();
            // the failed page may be asked for again by the next scroll
            page = page - 1;
            loadView.showLoadFail();
            if (e instanceof NetWorkException) {
                AppUtils.ShowToast(DoctorPatientActivity.this, getString(R.string.not_network));
            } else {
                AppUtils.ShowToast(DoctorPatientActivity.this, getString(R.string.link_fall));
            }
        }
    };

    /**
     * Binds mData rows. getItemCount reads mData.size() directly, so this adapter relies on mData
     * being non-null when it is attached.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
                    DoctorPatientActivity.this).inflate(R.layout.doctorpatient_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Each row shows a nickname, registration time and last login time, each under a fixed
            // Chinese label.
            holder.tv_nickname.setText("昵称：" + mData.get(position).getNickname());
            holder.tv_crtime.setText("注册时间：" + mData.get(position).getReg_time());
            holder.tv_last_time.setText("最后登录时间：" + mData.get(position).getLastlogin());
            // The click handler captures this bind's position and passes the model at that index,
            // along with the doctor's uid, to the patient detail screen.
            holder.rootview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AppUtils.printLog_e("点击我了", position + mData.get(position).getUid());

                    ActivityJumpManager.toPatientDetialActivity(mActivity, MyApplication.getInstance().getUserInfo().getUid(), mData.get(position));

                }
            });


            // A non-null avatar URL is loaded through Glide with GlideRoundTransform. Otherwise
            // the default_icon drawable is decoded and rounded with ImageUtils.
            if (mData.get(position).getAvatar() != null) {
                Glide.with(mActivity).load(mData.get(position).getAvatar()).transform(new GlideRoundTransform(mActivity, 10)).into(holder.iv_pic);
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.default_icon);
                holder.iv_pic.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Looks up the row's views once per inflated item, so that binds reuse them.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout rootview;
            TextView tv_nickname;
            TextView tv_crtime;
            ImageView iv_pic;
            TextView tv_last_time;

            public MyViewHolder(View view) {
                super(view);
                rootview = (LinearLayout) view.findViewById(R.id.doctorpatient_item_rootview);
                tv_nickname = (TextView) view.findViewById(R.id.doctorpatient_item_nickname);
                tv_crtime = (TextView) view.findViewById(R.id.doctorpatient_item_crtime);
                iv_pic = (ImageView) view.findViewById(R.id.doctorpatient_item_va);
                tv_last_time = (TextView) view.findViewById(R.id.doctorpatient_item_last_time);
            }
        }

    }

}
