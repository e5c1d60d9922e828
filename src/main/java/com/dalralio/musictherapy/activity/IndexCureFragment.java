/*
 * Shows a paged, pull-to-refresh list of music categories to users whose subscription is still
 * running. Other users get a dialog that cannot be cancelled, which leads to buying a course,
 * taking a hearing test, or returning to the first tab. onCreateView wires the views in findview
 * and then calls myOnStart, which either sends the first page request through getData or shows
 * that dialog. Each pull gesture sets isRefreshDown and rp_start before calling getData, and
 * httpListener reads those same fields when the reply arrives to decide whether to replace or
 * extend dataList. Returning from the purchase or test screen runs myOnStart again, and the share
 * icon builds share texts from the current user.
 */
package com.dalralio.musictherapy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.AppConst;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.SongClassifyAdapter;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.ShareModel;
import com.dalralio.musictherapy.model.SongClassifyInfo;
import com.dalralio.musictherapy.model.UserInfo;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.utils.ShareUtil;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class IndexCureFragment extends Fragment {
    public static String TAG = "IndexCureFragment";
    /**
     * Rows handed to the adapter: replaced on a first load or pull-down, extended on pull-up, and
     * cleared when a pull-down fails.
     */
    private List<SongClassifyInfo> dataList = new ArrayList();
    private SongClassifyAdapter adapter;
    private PullToRefreshListView pull_lv;
    private LoadTipView loadView;
    /**
     * True means the next reply replaces the list and false means it is appended; it is read when
     * the reply arrives, so it reflects the most recent pull rather than the request that produced
     * the reply.
     */
    private boolean isRefreshDown = true;
    /**
     * Sent as "start": 0 for pull-down, and the current row count for pull-up, so with 30 rows
     * shown the next page asks for start=30, limit=30.
     */
    private int rp_start = 0;
    private int rp_limit = 30;
    private ImageView top_right;
    private LinearLayout view_to_schedule;
    /**
     * While true, myOnStart skips the initial load even when called again from onActivityResult;
     * pull gestures do not check it.
     */
    public boolean isLoadData = false;
    /**
     * Built on first need; later calls to showBuyTipDialog reuse it when it is hidden.
     */
    private Dialog buyTipDialog;
    private TopBarView top_view;
    private ShareUtil shareUtil;
    private View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == top_right.getId()) {
                toShare();
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            isRefreshDown = true;
            rp_start = 0;
            getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            isRefreshDown = false;
            // The next page starts right after the rows already shown.
            rp_start = dataList.size();
            getData();
        }
    };
    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_to_schedule:
                    ActivityJumpManager.toTherapeuticSchedule(getActivity(), 1, IndexFirstFragment.is_past);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.index_cure_frament, null);

        // findview must run first because myOnStart uses loadView, and the request's reply uses
        // adapter and pull_lv.
        findview(view);

        myOnStart();

        return view;
    }

    // Loads the list only for users whose subscription is still running; otherwise asks to buy or take the test
    public void myOnStart() {
        // A null end time is treated below as expired.
        Date endTime = MyApplication.getInstance().getUserInfo().getVipEndTime();

        // Only an is_past value of "0" goes on to the expiry check; any other value shows the
        // dialog straight away.
        if (MyApplication.getInstance().getUserInfo().getIs_past().equals("0")) {
            // The end time must be strictly after now, so a subscription ending at this instant
            // counts as over.
            if (endTime != null && endTime.after(new Date(System.currentTimeMillis()))) {
                AppUtils.printLog_d("aaa", "------aaaaaa  ");
                if (!isLoadData) {
                    isLoadData = true;
                    loadView.showLoading();
                    getData();
                }
            } else {
                AppUtils.printLog_d("aaa", "-------15992431000  ");
                showBuyTipDialog();
            }
        } else {
            showBuyTipDialog();
        }
    }

    private void findview(View view) {
        top_view = (TopBarView) view.findViewById(R.id.top_view);
        top_view.setTitle(getString(R.string.index_cure));
        top_right = top_view.getIv_right();
        top_right.setVisibility(View.VISIBLE);
        top_right.setImageResource(R.drawable.nav_bar_share);
        top_right.setOnClickListener(viewClick);
        pull_lv = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
        // BOTH turns on pull-down refresh and pull-up paging, which call the two handlers in
        // orderOnRefresh.
        pull_lv.setMode(PullToRefreshListView.Mode.BOTH);
        adapter = new SongClassifyAdapter(getActivity(), dataList);
        pull_lv.setAdapter(adapter);
        pull_lv.setOnRefreshListener(orderOnRefresh);
        pull_lv.setOnItemClickListener(itemClick);
        loadView = (LoadTipView) view.findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(pull_lv);
        view_to_schedule = (LinearLayout) view.findViewById(R.id.view_to_schedule);
        view_to_schedule.setOnClickListener(viewOnClickListener);
    }


    /**
     * Sends one page request tagged with SongClassifyList_num so httpListener can tell its reply
     * apart; callers must set isRefreshDown and rp_start first.
     */
    private void getData() {
        RequestParams rps = new RequestParams();
        rps.put("type", "music");
        rps.put("start", rp_start);
        rps.put("limit", rp_limit);
        String url = ClientApi.Geturl("songClassifyList");
        ClientApi.httpPostRequest(url, ClientApi.SongClassifyList_num, rps, httpListener);
    }
    //点击之后的监听器
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // The row is looked up by the id argument (arg3), not by the position argument (arg2).
            SongClassifyInfo info = dataList.get((int) arg3);
            if (info != null) {
                ActivityJumpManager.toSongListActivity(getActivity(), info.getId());
            }
        }
    };
    private HttpEventListener httpListener = new HttpEventListener() {

        @Override
        public void onError(Exception e, int i) {
            if (ClientApi.SongClassifyList_num == i) {
                // A failed pull-down empties the list and shows the failure state; a failed
                // pull-up keeps the rows already loaded.
                if (isRefreshDown) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFail();
                }
                // Stops the refresh spinner for either pull direction.
                pull_lv.onRefreshComplete();
            }
            // The toast is shown for any failed request, whatever its request number.
            if (e instanceof NetWorkException) {
                AppUtils.ShowToast(getActivity(), getString(R.string.not_network));
            } else {
                AppUtils.ShowToast(getActivity(), getString(R.string.link_fall));
            }
        }

        @Override
        public void onComplete(String reponse, int reqindex) {
            if (ClientApi.SongClassifyList_num == reqindex) {
                // The parsed page may be null or empty; both cases are handled the same way below.
                List<SongClassifyInfo> pageItems = ParseJsonUtil.parseSongClassifyList(reponse);
                if (isRefreshDown) {
                    dataList.clear();
                }
                if (pageItems != null && pageItems.size() > 0) {
                    dataList.addAll(pageItems);
                } else {
                    // An empty page on pull-up means there is no more data; on pull-down, the
                    // empty state below covers it instead.
                    if (!isRefreshDown) {
                        AppUtils.ShowToast(getActivity(), getString(R.string.l_no_more_data));
                    }
                }
                adapter.notifyDataSetChanged();
                pull_lv.onRefreshComplete();
                // Empty or filled state is decided from the whole list, so an empty pull-up page
                // with earlier rows still hides the tip view.
                if (dataList.size() == 0) {
                    loadView.showEmpty(getString(R.string.l_no_related_data));
                } else {
                    loadView.hide();
                }
            }
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog's buttons start the test and purchase screens with these two request codes,
        // so coming back checks the subscription again; resultCode is not looked at.
        if (requestCode == 15) {//听力测试
            myOnStart();
        } else if (requestCode == 18) {//购买之后返回
            myOnStart();
        }
    }

    public void showBuyTipDialog() {

        // A hidden existing dialog is shown again as it is; otherwise a new one is built and
        // stored, replacing any earlier one.
        if (buyTipDialog != null && !buyTipDialog.isShowing()) {
            buyTipDialog.show();
        } else {
            View parentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_layout, null);
            TextView dialog_ensure_text_title = (TextView) parentView.findViewById(R.id.dialog_ensure_text_title);
            dialog_ensure_text_title.setText(getString(R.string.buy_cure_title));
            TextView tv_tishi = (TextView) parentView.findViewById(R.id.tv_tishi);
            tv_tishi.setText(getString(R.string.buy_tip));
            Button dialog_to_buy = (Button) parentView.findViewById(R.id.dialog_to_buy);
            dialog_to_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button dismisses the dialog before moving on.
                    buyTipDialog.dismiss();
                    // Request code 18 brings control back to onActivityResult after the purchase.
                    ActivityJumpManager.toBuyCureActivity(getActivity(), 18);
                    //购买疗程
                }
            });
            Button dialog_to_test = (Button) parentView.findViewById(R.id.dialog_to_test);
            dialog_to_test.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyTipDialog.dismiss();
                    // Request code 15 brings control back to onActivityResult after the test.
                    ActivityJumpManager.toEarTestPrepare(getActivity(), 15);
                    //听力测试
                }
            });
            TextView cancelButton = (TextView) parentView.findViewById(R.id.dialog_cancle);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel goes back to the host's first tab; the host activity is cast to
                    // MainActivity.
                    buyTipDialog.dismiss();
                    ((MainActivity) (getActivity())).toIndexFirstFragment();
                }
            });
            DisplayMetrics dm = getResources().getDisplayMetrics();
            buyTipDialog = new Dialog(getActivity(), R.style.custom_dialog);
            // Back-press and outside taps do not close it, so only the three buttons can.
            buyTipDialog.setCancelable(false);
            // Four fifths of the screen width, e.g. 1080 px gives 864 px.
            buyTipDialog.setContentView(parentView, new LinearLayout.LayoutParams(dm.widthPixels * 4 / 5, LinearLayout.LayoutParams.MATCH_PARENT));
            buyTipDialog.show();
        }
    }

    private void toShare(){
        // Created once and reused for later shares.
        if(shareUtil==null){
            shareUtil = new ShareUtil(getActivity());
        }

        UserInfo userInfo=MyApplication.getInstance().getUserInfo();
                // When the doctor name is null or empty, the doctor phrase is left out of every
                // text below.
                String drName = userInfo.getRecommon_doctor_name();


        ShareModel shareModel = new ShareModel();
        // The title puts the app name in brackets, followed by the user's nickname and the
        // treatment message.
        String title = "【"+getString(R.string.app_name)+"】"+userInfo.getNickName()+"刚刚完成了今日2个小时治疗，ＴＡ已经连续Ｘ天";
        if(!StringUtils.isNull(drName)){
            title+="在 "+drName+" 医生的帮助下";
        }
        title+="改善耳鸣，快来看看吧～";
        shareModel.setTitle(title);
        shareModel.setLink("http://www.app.example/api/static/downloadApp.html");

        // The content counts days from the user's join time.
        String content=userInfo.getNickName()+"已加入音乐治疗师"+userInfo.getJoinTime()+"天";
                if(!StringUtils.isNull(drName)){
                    content+="，在 "+drName+" 医生的帮助下改善耳鸣。";
                }
        shareModel.setContent(  content);


        // wbContent is a longer single text that holds the download link itself, unlike the title
        // and content, whose link is set separately.
        String wbContent = userInfo.getNickName()+"刚刚完成了今日2个小时治疗，ＴＡ已经连续"+userInfo.getJoinTime()+"天";
                if(!StringUtils.isNull(drName)){
                    wbContent+="在 "+drName+" 医生的帮助下";
                }
                wbContent+="改善耳鸣。\n";
                wbContent+="想知道你的听力是否正常？";
                wbContent+="http://www.app.example/api/static/downloadApp.html";
                wbContent+="马上下载音乐治疗师进行最专业的测试＃";
                wbContent+=getString(R.string.app_name);
                wbContent+="＃世界首款保护听力的音乐播放器，治疗改善听力和耳鸣问题";
        shareModel.setWbContent(  wbContent);

        // Marks the share as carrying the image at AppConst.testImgPath.
        shareModel.setImgPath(AppConst.testImgPath);
        shareModel.setShareImg(true);

        // top_view is passed as the view the share dialog is shown against.
        shareUtil.showDialog(top_view,shareModel);
    }
}
