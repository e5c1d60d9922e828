/*
 * Lists songs saved in the local xUtils database, newest first, and lets the user play, download
 * or delete each one. RequestMusicList reads the table on a background task and posts adapter
 * changes back with x.task().post; onResume reloads the list every time the fragment resumes. Each
 * row gets a DownloadItemViewHolder that, on tap, plays a song whose file exists or starts its
 * download, and redraws as download callbacks arrive; a finished download calls playMusicVo.
 * playMusicVo checks the member's status, retest time and evaluation flag before handing the file
 * to MusicService. updateCurPlayMusic stores the playing song and state that rows use for their
 * status label.
 */
package com.dalralio.musictherapy.activity;

import Bean.MusicVo_Entity;
import Bean.VipVo_Entity;

import android.content.Context;
import android.content.DialogInterface;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.dialog.CustomDialog;
import com.dalralio.musictherapy.service.MusicService;
import com.dalralio.musictherapy.utils.player.MusicUtil;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.vondear.rxtool.RxFileTool;
import com.vondear.rxtool.view.RxToast;

import download.DownloadInfo;
import download.DownloadManager;
import download.DownloadState;
import download.DownloadViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MusicFavoritesFragment extends Fragment {

    private PullToRefreshListView listView;
    private MyAdapter adapter;
    private LoadTipView loadView;

    /**
     * Play state last passed to updateCurPlayMusic; getView recognises "playStart" and
     * "playPause".
     */
    private String playState;
    /**
     * Id of the song last passed to updateCurPlayMusic, compared with each row's music id in
     * getView.
     */
    private String musicId;

    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            RequestMusicList(true);
        }

        // Left empty because the list is set to PULL_FROM_START, so pull-up is not offered and all
        // rows come from one query.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        }
    };

    public static MusicFavoritesFragment newInstance() {
        MusicFavoritesFragment fragment = new MusicFavoritesFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.musicstore_fragment, null);

        initView(view);

        return view;
    }

    /**
     * Can be called before the view exists; the values are kept and the adapter, once created,
     * uses them on its next redraw.
     */
    public void updateCurPlayMusic(String musicId, String playState) {

        this.musicId = musicId;
        this.playState = playState;

        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
    }

    private void initView(View view) {

        listView = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
        // Only pull-down is enabled because RequestMusicList loads every row at once rather than
        // by page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adapter = new MyAdapter(getContext(), R.layout.fragment_musicstore_list_item);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(orderOnRefresh);

        loadView = (LoadTipView) view.findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(listView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so songs added or removed elsewhere appear without a manual
        // refresh.
        loadView.showLoading();
        RequestMusicList(true);
    }

    /**
     * The checks run in this order, and the first that fails shows a warning and, 500 ms later,
     * opens its screen instead of playing: expired membership, a retest time at or before now,
     * then a pending evaluation. A song is played only when its local file exists and the play
     * service is available.
     */
    public void playMusicVo(final MusicVo_Entity musicVo_entity) {
        if (musicVo_entity == null)
            return;

        // Without member data the call does nothing.
        VipVo_Entity vipVo_entity = MyApplication.getInstance().getVipVo_entity();
        if (vipVo_entity == null)
            return;
        if (vipVo_entity.getVip_status() == 0) {
            //过期，没有权限
            RxToast.warning(getActivity(), "会员已到期，请充值!", Toast.LENGTH_SHORT, true).show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ActivityJumpManager.toHuiYuanChongZhiActivity(getActivity());
                }
            }, 500);
            return;
        }
        // The stored test time is compared with the current time in milliseconds since the epoch;
        // an equal value already counts as due.
        if (vipVo_entity.getTest_time() <= new Date().getTime()) {
            //测试时间已到 请重新完成测试
            RxToast.warning(getActivity(), "重测时间已到，请认真完成测试!",
                    Toast.LENGTH_SHORT, true).show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ActivityJumpManager.toEarTestPrepare(getActivity(), 16);
                }
            }, 500);
            return;
        }
        if (vipVo_entity.getNeed_evaluate() == 1) {
            //需要重新完成耳鸣评估(4项)
            RxToast.warning(getActivity(), "重测时间已到，请认真完成耳鸣评估(4项)!",
                    Toast.LENGTH_SHORT, true).show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ActivityJumpManager.toNewQuestionnaireSurvey(getActivity(), 10);
                }
            }, 500);
            return;
        }

        // A missing file is ignored here; the row's tap handler starts a download in that case
        // instead.
        if (RxFileTool.isFileExists(musicVo_entity.getPath())) {
            MusicService service = MyApplication.getInstance().getplayService();

            if (service != null) {
                // Fills the entity's details from the audio file before it is queued.
                MusicUtil.fullMusicInfo(RxFileTool.getFileByPath(musicVo_entity.getPath()), musicVo_entity);

                // addPlayItem returns the song's index in the play queue, which PlaycurPosition
                // then plays.
                int index = service.addPlayItem(musicVo_entity);
                service.PlaycurPosition(index, false);
            }
        }
    }

    private void RequestMusicList(final boolean isRefreshDown) {

        if (MyApplication.getInstance() == null)
            return;

        // The query runs on an xUtils background task, and every view change is posted back to the
        // main thread, since Android views may only be touched there.
        x.task().run(new Runnable() {
            @Override
            public void run() {
                DbManager db = null;
                try {
                    db = x.getDb(MyApplication.getInstance().getDaoConfig());
                } catch (DbException e) {
                    e.printStackTrace();
                    // If the database cannot be opened, the failure text is shown and the load
                    // stops.
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            loadView.showEmpty("加载失败!");
                            listView.onRefreshComplete();
                        }
                    });
                    return;
                }

                List<MusicVo_Entity> all_list = new ArrayList<MusicVo_Entity>();
                try {
                    // orderBy with true sorts insertDate descending, so the newest saved song
                    // comes first; at most 1000 rows are read.
                    all_list = db.selector(MusicVo_Entity.class).orderBy("insertDate", true).limit(1000).findAll();
                } catch (DbException e) {
                    e.printStackTrace();
                    // A failed query is reported here but does not return: all_list keeps the
                    // empty list created above, so the final post still runs and, with no rows,
                    // replaces this text with the no-detail message.
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            loadView.showEmpty("加载失败!");
                            listView.onRefreshComplete();
                        }
                    });
                }

                // A null result is shown as an empty store, and the adapter is left as it was.
                if (all_list == null) {
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            loadView.showEmpty("空空如也!");
                            listView.onRefreshComplete();
                        }
                    });
                    return;
                }

                final List<MusicVo_Entity> allMusic = all_list;
                x.task().post(new Runnable() {
                    @Override
                    public void run() {

                        // A pull-down replaces the rows; without the clear, every song would be
                        // appended after the copies already listed.
                        if (isRefreshDown == true)
                            adapter.clearAllData();

                        if (allMusic.size() > 0) {
                            for (int i = 0; i < allMusic.size(); i++) {
                                adapter.add(allMusic.get(i));
                            }
                        } else if (isRefreshDown == false) {
                            RxToast.success(getActivity(), getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
                        }
                        adapter.notifyDataSetChanged();
                        listView.onRefreshComplete();

                        // The tip view covers the list only when no rows remain.
                        if (adapter.getCount() == 0) {
                            loadView.showEmpty(getString(R.string.no_detail));
                        } else {
                            loadView.hide();
                        }
                    }
                });
            }
        });
    }

    /**
     * Adapter for saved songs; each row is inflated fresh and bound to a new
     * DownloadItemViewHolder, so its click, long-click and download callbacks refer to that row's
     * entity.
     */
    public class MyAdapter extends ArrayAdapter<MusicVo_Entity> {
        private int resourceId;
        LayoutInflater mLayoutInflater;
        Context mContext;

        public void clearAllData() {
            clear();
        }

        public MyAdapter(Context context, int textResourceId) {
            super(context, textResourceId);
            this.resourceId = textResourceId;
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MusicVo_Entity item = getItem(position); // 获取当前项的实例
            // Looks up the download record for this song; when there is none, the holder's refresh
            // leaves the state label alone.
            DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(item);
            View view = mLayoutInflater.inflate(resourceId, parent, false);

            // Building the holder runs refresh, which may write progress into textview_state; for
            // a finished download it also removes the record and starts playback at once.
            DownloadItemViewHolder holder = new DownloadItemViewHolder(view, item, downloadInfo);
            view.setTag(holder);

            ImageView imageview_head = (ImageView) view.findViewById(R.id.imageview_head);
            display(imageview_head, item.getImage(), true);

            final TextView textview_name = (TextView) view.findViewById(R.id.textview_name);
            final TextView textview_state = (TextView) view.findViewById(R.id.textview_state);
            textview_name.setText(item.getName() + "");
            // The play-state text written here overrides whatever refresh put in textview_state. A
            // null musicId becomes the string "null", so no row matches before a song is reported.
            // A match with any state other than playStart or playPause keeps the default playing
            // label.
            if (item.getMusicId().compareTo(musicId + "") == 0) {
                textview_state.setText("正在播放");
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

        /**
         * Same image binding as in the category list: center-cropped, optionally circular, with
         * the default song background while loading and on failure.
         */
        private void display(final ImageView imageView, final String url, final boolean circular) {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setCircular(circular)
                    .setCrop(true)
                    .setLoadingDrawableId(R.drawable.default_song_backgroud)
                    .setFailureDrawableId(R.drawable.default_song_backgroud)
                    .build();

            x.image().bind(imageView, url, imageOptions);
        }
    }


    /**
     * 下载项的ViewHolder
     */
    public class DownloadItemViewHolder extends DownloadViewHolder {

        /**
         * Marked for xUtils view injection from the row view; refresh writes download progress
         * into it and getView writes the play state into it.
         */
        @ViewInject(R.id.textview_state)
        TextView textview_state;


        /**
         * The song this row shows; the tap, delete and play actions all act on it.
         */
        private MusicVo_Entity obj;

        public DownloadItemViewHolder(View view, MusicVo_Entity obj, DownloadInfo downloadInfo) {

            super(view, downloadInfo);
            this.obj = obj;
            // Drawing at once shows the state of a download that is already under way when the row
            // is built.
            refresh();
        }

        /**
         * Bound through xUtils event annotations to taps on either the delete button or the
         * download view; a tap plays a downloaded song or starts its download.
         */
        @Event(value = {R.id.button_del, R.id.downloads_item_download_view},
                type = View.OnClickListener.class)
        private void toggleEvent(View view) {
            final String musicId = this.obj.getMusicId();

            if (RxFileTool.isFileExists(this.obj.getPath())) {
                playMusicVo(this.obj);
            } else {
                // Downloads from the song's url to its stored path under its music id, with this
                // holder as the callback so the progress methods below redraw the row.
                DownloadManager.getInstance().startDownload(
                        this.obj.getUrl(),
                        musicId,
                        this.obj.getPath(),
                        true,
                        false,
                        this);

                // Shows 0% at once, before the first progress callback arrives.
                textview_state.setText("0%");
            }
        }

        /**
         * A long press on the same two views asks for confirmation before deleting; returning true
         * consumes the long press so the tap handler does not also run.
         */
        @Event(value = {R.id.button_del, R.id.downloads_item_download_view},
                type = View.OnLongClickListener.class)
        private boolean confirmDeleteEvent(View view) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setTitle("提示");
            builder.setMessage("确定删除当前歌曲吗!");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The database and file work runs on a background task; the adapter
                            // and playlist updates are posted back to the main thread.
                            x.task().run(new Runnable() {
                                @Override
                                public void run() {
                                    //更新本地数据库
                                    DbManager db = null;
                                    try {
                                        db = x.getDb(MyApplication.getInstance().getDaoConfig());
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                        // If the database cannot be opened, nothing is deleted and
                                        // the row stays.
                                        return;
                                    }

                                    try {
                                        // The row is deleted before the file; if the delete
                                        // throws, the file, the adapter and the playlist are left
                                        // as they were.
                                        db.delete(obj);

                                        // 删除本地文件
                                        RxFileTool.deleteFile(obj.getPath());

                                        x.task().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.remove(obj);
                                                adapter.notifyDataSetChanged();

                                                //更新 播放列表
                                                MusicService service = MyApplication.getInstance().getplayService();
                                                // Without a play service only the list row is
                                                // removed; otherwise the song is also taken off the
                                                // playlist when one exists.
                                                if (service == null)
                                                    return;
                                                if (service.Getplaylist() != null)
                                                    service.delPlayItem(obj);
                                            }
                                        });
                                    } catch (DbException e1) {
                                        e1.printStackTrace();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
            builder.setNegativeButton("取消",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            CustomDialog dlg = builder.create();
            builder.setMessageGravity();
            // Not cancelable, so the dialog closes only through one of its two buttons.
            dlg.setCancelable(false);
            dlg.show();
            return true;
        }

        /**
         * Called with new download info; after the superclass handles it, the row is redrawn.
         */
        @Override
        public void update(DownloadInfo downloadInfo) {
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

        /**
         * Redraws the state label from downloadInfo. Example: a STARTED download whose progress is
         * 42 shows "42%"; STOPPED, ERROR and any other state clear the label, and FINISHED hides
         * it.
         */
        public void refresh() {

            // With no download record there is nothing to draw, and the label keeps whatever
            // getView set.
            if (downloadInfo == null) return;

            textview_state.setVisibility(View.VISIBLE);
            textview_state.setText("");

            DownloadState state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                case STARTED:
                    textview_state.setText(downloadInfo.getProgress() + "%");
                    break;
                case STOPPED:
                    textview_state.setText("");
                    break;
                case FINISHED:
                    // A finished download's record is dropped and the song is played right away;
                    // because refresh also runs from the constructor and from every callback, this
                    // can happen as soon as a row for a finished download is built.
                    textview_state.setVisibility(View.INVISIBLE);

                    // 下载完成，移除下载记录
                    DownloadManager.getInstance().removeDownload(this.downloadInfo, this.obj);

                    playMusicVo(this.obj);
                    break;
                case ERROR:
                    textview_state.setText("");
                    break;
                default:
                    textview_state.setText("");
                    break;
            }
        }

    }
}
