/*
 * Shows a paged, searchable list of music items fetched from the server for one category, and lets
 * each row be downloaded and played. RequestMusicList posts a page request, and its callback fills
 * MyAdapter. MyAdapter binds each row to a DownloadItemViewHolder that tracks that item's
 * download. Tapping a row plays the local file when it exists, or else starts its download; a
 * finished download is saved, removed from the download manager and handed to playMusicVo, which
 * checks membership and test state before queueing it on the MusicService. The host pushes the
 * current track through updateCurPlayMusic and search text through searchMusicList.
 */
package com.dalralio.musictherapy.activity;

import Bean.MusicVo_Entity;
import Bean.MusicVo_Entity_Result;
import Bean.VipVo_Entity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalralio.musictherapy.service.MusicService;
import com.dalralio.musictherapy.utils.player.MusicUtil;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.vondear.rxtool.RxFileTool;
import com.vondear.rxtool.view.RxToast;

import constants.Constants;
import constants.MACRO;

import download.DownloadInfo;
import download.DownloadManager;
import download.DownloadState;
import download.DownloadViewHolder;

import java.io.File;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//乐库音乐
public class MusicStoreFragment extends Fragment {
    private PullToRefreshListView listView;
    private MyAdapter adapter;
    private LoadTipView loadView;

    /**
     * Category and search text sent with every request; searchMusicList replaces both, and
     * onFinished compares name with the text a request was sent with.
     */
    private String classifyId = "";
    private String name = "";
    /**
     * Last page whose rows are shown. It is reset to 1 by refresh and search, and raised by one
     * only when a pull-up page returns rows.
     */
    private int curPageIndex = 1;
    /**
     * True while a list request is in flight; set in RequestMusicList and cleared in onFinished.
     */
    private boolean curPageLoading = false;

    /**
     * Id and state of the track now playing, as last passed to updateCurPlayMusic; getView marks
     * the matching row and matches playState against playStart and playPause.
     */
    private String musicId;
    private String playState;

    /**
     * The category id travels in the arguments Bundle under MACRO.NORMAL_OBJ, so it survives the
     * fragment being recreated; onCreate reads it back.
     */
    public static MusicStoreFragment newInstance(String classifyId) {
        MusicStoreFragment fragment = new MusicStoreFragment();
        Bundle args = new Bundle();
        args.putString(MACRO.NORMAL_OBJ, classifyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            classifyId = getArguments().getString(MACRO.NORMAL_OBJ);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.musicstore_fragment, null);
        initView(v);
        return v;
    }

    /**
     * Needs the view to exist, since adapter is created in initView. Redrawing the list lets
     * getView relabel every row against the new id and state.
     */
    public void updateCurPlayMusic(String musicId, String playState){
        this.musicId = musicId;
        this.playState = playState;
        adapter.notifyDataSetChanged();
    }

    /**
     * Restarts at page 1 as a refresh. If a request is still in flight, the search runs when it
     * ends (only the last text typed).
     */
    public void searchMusicList(String classifyId, String name) {
        this.classifyId = classifyId;
        this.name = name;
        curPageIndex = 1;//刷新
        RequestMusicList(true);
    }

    private void initView(View v) {
        listView = (PullToRefreshListView) v.findViewById(R.id.pull_lv);
        // BOTH enables pull-down (reload page 1) and pull-up (next page), both handled by
        // orderOnRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new MyAdapter(getContext(), R.layout.fragment_musicstore_list_item);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(orderOnRefresh);

        loadView = (LoadTipView) v.findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(listView);

        // The adapter was just created, so it is empty here and the first page is requested each
        // time the view is built.
        if (adapter.getCount() == 0) {
            loadView.showLoading();
            RequestMusicList(true);
        }
    }

    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Resetting to page 1 makes the reply replace the list rather than append to it.
            curPageIndex = 1;
            RequestMusicList(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Appends to the list; this path never clears rows, not even on error.
            RequestMusicList(false);
        }
    };

    //请求数据
    private void RequestMusicList(final boolean isRefreshDown) {
        // Without an application instance there is no member id or token to send, so nothing is
        // requested.
        if (MyApplication.getInstance() == null) {
            return;
        }
        // Allows only one request in flight. A pull made while one is pending is ignored; a
        // search is run again by onFinished.
        if (curPageLoading) {
            return;
        }
        curPageLoading = true;
        // The search text this request carries; onFinished compares it with name to learn whether
        // more was typed while the request ran.
        final String sentName = name;
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.MUSIC_LIST);
        // The "" + prefix turns the id and token into strings, so a null is sent as the text null.
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("category_id", classifyId);
        params.addBodyParameter("name", name);
        // 20 rows per page. The page index counts from 1, as set by refresh and search; a pull-up
        // asks for the next page and counts it once its rows arrive.
        params.addBodyParameter("pageSize", "20");
        // Example: after a refresh curPageIndex is 1, so a pull-up sends page 2. If page 2 returns
        // rows, curPageIndex becomes 2 and the next pull-up sends 3. An empty page 2 leaves it at
        // 1, so page 2 is asked for again.
        params.addBodyParameter("page", "" + (isRefreshDown ? curPageIndex : curPageIndex + 1));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable ex, boolean arg1) {
                // Only a failed refresh clears the rows and shows the failure tip; a failed
                // pull-up keeps the pages already loaded.
                if (isRefreshDown) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    loadView.showLoadFail();
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error and cancel alike. Clearing the flag here,
                // and not in onSuccess, keeps one failed request from blocking every later load;
                // ending the pull here keeps an early return in onSuccess from leaving it spinning.
                curPageLoading = false;
                listView.onRefreshComplete();
                // If name changed while the request ran, a new search starts from page 1 with the
                // latest text and the current classifyId; the flag was cleared above, so the guard
                // lets it through.
                if (!sentName.equals(name)) {
                    searchMusicList(classifyId, name);
                }
            }

            @Override
            public void onSuccess(String result) {
                // The date pattern must match the server's date strings for any Date fields of the
                // result to parse.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                MusicVo_Entity_Result obj_result = null;
                // A parse failure is swallowed and leaves obj_result null, so it is reported by
                // the check below.
                try {
                    obj_result = gson.fromJson(result, MusicVo_Entity_Result.class);
                } catch (Exception ex) {
                }
                if (obj_result == null) {
                    loadView.showEmpty("加载失败!");
                    return;
                }
                // 403 means the session is not logged in; the app's exit routine runs and the list
                // is left as it is.
                if (obj_result.getStatusCode() == 403) {//未登录
                    MyApplication.getInstance().beforeExitCurApp(getActivity());
                    return;
                }
                if (obj_result.getStatusCode() != 200) {
                    loadView.showEmpty("加载失败! " + obj_result.getMessage());
                    return;
                }
                if (obj_result.getResult() == null) {
                    loadView.showEmpty("加载失败! " + obj_result.getMessage());
                    return;
                }
                // A null items array is not treated like an empty one: null shows the no-info tip
                // and keeps the existing rows, while an empty array goes through the
                // clear-and-append path below.
                if (obj_result.getResult().getItems() == null) {
                    loadView.showEmpty("暂无信息!");
                    return;
                }
                // Rows are cleared only once the reply passed every check above, so a refresh
                // whose reply is rejected keeps the old rows on screen.
                if (isRefreshDown) {
                    adapter.clearAllData();
                }
                if (obj_result.getResult().getItems().length > 0) {
                    if (!isRefreshDown) {
                        curPageIndex++;
                    }
                    for (int i = 0; i < obj_result.getResult().getItems().length; i++) {
                        adapter.add(obj_result.getResult().getItems()[i]);
                    }
                } else {
                    // An empty pull-up page means the end of the list: the user is told there is
                    // no more data, and the page count stays put.
                    if (!isRefreshDown) {
                        RxToast.success(getActivity(), getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
                    }
                }
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                // The empty tip appears only when no rows remain, for example after a refresh that
                // returned zero items.
                if (adapter.getCount() == 0) {
                    loadView.showEmpty(getString(R.string.no_detail));
                } else {
                    loadView.hide();
                }
            }
        });
    }

    /**
     * Checks run in this order, and the first that matches redirects and stops: expired
     * membership, then test_time reached (at or before now), then need_evaluate == 1. Each
     * redirect fires 500 ms after its toast.
     */
    public void playMusicVo(MusicVo_Entity obj) {
        // With no member record nothing plays, not even a file already downloaded.
        VipVo_Entity vipVo_entity = MyApplication.getInstance().getVipVo_entity();
        if(vipVo_entity == null){
            return;
        }
        //会员过期则跳入充值界面
        if (vipVo_entity.getVip_status() == 0) {
            RxToast.warning(getActivity(), "会员已到期，请充值!", 0, true).show();
            // Handler() binds to the calling thread's looper, so this method must run on a thread
            // that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ActivityJumpManager.toHuiYuanChongZhiActivity(getActivity());
                }
            }, 500);
            return;
        } else if (vipVo_entity.getTest_time() <= (new Date()).getTime()) {
            //判断重新测试时间
            RxToast.warning(getActivity(), "重测时间已到，请认真完成测试!", 0, true).show();
            // test_time is read as epoch milliseconds, the unit of Date.getTime(); any value at or
            // below now, including 0, sends the user to the ear test.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ActivityJumpManager.toEarTestPrepare(getActivity(), 16);
                }
            }, 500);
            return;
        } else if (vipVo_entity.getNeed_evaluate() == 1) {
            //判断是否需要评估
            RxToast.warning(getActivity(), "重测时间已到，请认真完成耳鸣评估(4项)!", 0, true).show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ActivityJumpManager.toNewQuestionnaireSurvey(getActivity(), 10);
                }
            }, 500);
            return;
        }
        // This null check comes after the membership checks, so a null item still triggers their
        // redirects.
        if(obj == null){
            return;
        }
        // Only a file already on disk is played; a missing file does nothing here, and the row
        // click starts its download instead.
        if (RxFileTool.isFileExists(obj.getPath())) {
            MusicService playService = MyApplication.getInstance().getplayService();
            if (playService != null) {
                // Fills the item's track details from the file before queueing it; the value
                // addPlayItem returns is passed as the position to play.
                MusicUtil.fullMusicInfo(RxFileTool.getFileByPath(obj.getPath()), obj);
                playService.PlaycurPosition(playService.addPlayItem(obj), false);
            }
        }
    }

    /**
     * Holds the loaded MusicVo_Entity rows; each bind creates a fresh row view and download
     * holder.
     */
    public class MyAdapter extends ArrayAdapter<MusicVo_Entity> {
        Context mContext;
        LayoutInflater mLayoutInflater;
        private int resourceId;

        public MyAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            resourceId = textViewResourceId;
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        public void clearAllData() {
            this.clear();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MusicVo_Entity obj = getItem(position);
            // When this record is null, the holder's refresh leaves the status text to getView.
            final DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(obj);

            // convertView is ignored, so every bind inflates a new row and stores a new holder on
            // it as its tag.
            View view = mLayoutInflater.inflate(resourceId, parent, false);

            DownloadItemViewHolder holder = new DownloadItemViewHolder(view, obj, downloadInfo);
            view.setTag(holder);

            ImageView imageView_head = (ImageView) view.findViewById(R.id.imageview_head);
            TextView textview_name = (TextView) view.findViewById(R.id.textview_name);
            TextView textview_state = (TextView) view.findViewById(R.id.textview_state);

            display(imageView_head, obj.getImage(), true);
            textview_name.setText("" + obj.getName());
            // The "" + prefix turns a null musicId into the text null, so before
            // updateCurPlayMusic runs each row is compared with that text.
            if (obj.getMusicId().compareTo("" + musicId) == 0) {
                textview_state.setText("正在播放");
                // The playing label is set first, so a playState other than playStart or playPause
                // still reads as playing.
                if ("playStart".compareTo(playState) == 0) {
                    textview_state.setText("正在播放");
                } else if ("playPause".compareTo(playState) == 0) {
                    textview_state.setText("暂停播放");
                }
            } else {
                textview_state.setText("");
            }
            
            return view;
        }

        private void display(ImageView imageView, String url,
                             final boolean circular) {
            // Images are cropped to a circle here, because the only call passes true. The default
            // song background shows while loading and on failure.
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setCircular(circular)
                    .setCrop(true)
                    .setLoadingDrawableId(R.drawable.default_song_backgroud) // 加载中默认显示图片
                    .setFailureDrawableId(R.drawable.default_song_backgroud)
                    .build();
            x.image().bind(imageView, url, imageOptions);
        }
    }

    /**
     * Ties one row's status text to its download: every download callback and update reruns
     * refresh, which shows progress or, on completion, saves and plays the track.
     */
    public class DownloadItemViewHolder extends DownloadViewHolder {
        @ViewInject(R.id.textview_state)
        TextView textview_state;

        private MusicVo_Entity obj;

        public DownloadItemViewHolder(View itemView, MusicVo_Entity obj_, DownloadInfo downloadInfo) {
            super(itemView, downloadInfo);
            this.obj = obj_;
            refresh();
        }

        @Override
        public void update(DownloadInfo downloadInfo) {
            // super.update runs first, so refresh reads whatever record it leaves in downloadInfo.
            super.update(downloadInfo);
            refresh();
        }

        @Override
        public void onWaiting() {
            refresh();
        }

        @Override
        public void onStarted() {
            refresh();
        }

        @Override
        public void onLoading(long total, long current) {
            refresh();
        }

        @Override
        public void onSuccess(File result) {
            refresh();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            refresh();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            refresh();
        }

        public void refresh() {
            if (downloadInfo == null) {
                return;
            }
            textview_state.setVisibility(View.VISIBLE);
            textview_state.setText("");
            DownloadState state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                case STARTED:
                    // The progress value is followed by a percent sign; a progress of 42 shows
                    // 42%.
                    textview_state.setText(downloadInfo.getProgress() + "%");
                    break;
                case ERROR:
                case STOPPED:
                    textview_state.setText("");
                    break;
                // This branch runs on any refresh, including the constructor call, not only on the
                // completion callback. Binding a row whose download is finished saves it, removes
                // the download and starts playback (once: the constructor's refresh is the only
                // one made while binding).
                case FINISHED:
                    textview_state.setVisibility(View.INVISIBLE);

                    MyApplication.getInstance().saveMusicVoEntityToDB(obj);

                    DownloadManager.getInstance().removeDownload(downloadInfo, obj);

                    playMusicVo(obj);
                    break;
                default:
                    textview_state.setText("");
                    break;
            }
        }

        /**
         * xUtils binds this handler to both the status text and the row's main layout, so tapping
         * either one plays the track or downloads it.
         */
        @Event(type = View.OnClickListener.class,
                value = {R.id.textview_state, R.id.layout_musicinfo_main}
        )
        private void toggleEvent(View view) {
            if (RxFileTool.isFileExists(obj.getPath())) {
                playMusicVo(obj);
            } else {
                // The holder itself is passed as the download callback, so progress and completion
                // come back through onLoading, onSuccess and the rest, each ending in refresh.
                DownloadManager.getInstance().startDownload(obj.getUrl(), obj.getMusicId(), obj.getPath(), true, false, this);
                // Shows 0% at once, before the first progress callback arrives.
                textview_state.setText("0%");
            }
        }
    }
}
