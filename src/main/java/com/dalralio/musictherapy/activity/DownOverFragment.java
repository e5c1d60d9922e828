/*
 * Lists the current user's music categories from the local database. Tapping a category opens its
 * music list, and a long press on a non-default category asks whether to delete it. Deleting first
 * stops playback if the music service is on that category, then removes the category's play
 * records, then removes the category itself only if those records were removed. The list is
 * reloaded after each attempt. The list field is shared with the adapter and refilled in place by
 * setData.
 */
package com.dalralio.musictherapy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.MusicClassifyAdapter;
import com.dalralio.musictherapy.db.DbSqlHelper;
import com.dalralio.musictherapy.model.MusicClassifyInfo;
import com.dalralio.musictherapy.service.MusicService;
import com.dalralio.musictherapy.utils.DialogUtil;
import com.dalralio.musictherapy.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class DownOverFragment extends Fragment {

    private ListView localListView;
    private MusicClassifyAdapter adapter;
    /**
     * The adapter is given this list instance, so setData clears and refills it rather than
     * assigning a new list.
     */
    private List<MusicClassifyInfo> list = new ArrayList<MusicClassifyInfo>();
    private LoadTipView loadView;

    private String uid = "";
    private Dialog myDialog;

    public DownOverFragment(Context context) {
        // Kept for the database lookup in setData.
        this.context = context;
    }

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thisview = LayoutInflater.from(getActivity()).inflate(R.layout.local_music_ac, null);
        // The uid is read each time the view is built. It drives the database query, category
        // titles and the default-category check.
        uid = MyApplication.getInstance().getUserInfo().getUid();
        findview(thisview);
        loadView.showLoading();
        setData();
        return thisview;
    }

    private void findview(View view) {
        localListView = (ListView) view.findViewById(R.id.locallist);
        adapter = new MusicClassifyAdapter(getActivity(), list);
        localListView.setAdapter(adapter);
        localListView.setOnItemClickListener(itemClickListener);
        localListView.setOnItemLongClickListener(itemLongClickListener);

        loadView = (LoadTipView) view.findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(false);
        loadView.setRelevanceView(localListView);
    }

    private void setData() {
        list.clear();
        list.addAll(DbSqlHelper.getInstance(context).getMusicClassifyList(uid));
        // An empty result shows the empty tip with the default_luyin image instead of the list.
        if (list.size() != 0) {
            loadView.hide();
        } else {
            loadView.showEmpty(getString(R.string.downover_emply), R.drawable.default_luyin);
        }
        adapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // The list is indexed with the row id argument cast to int, not with the position
            // argument arg2.
            MusicClassifyInfo info = list.get((int) arg3);
            ActivityJumpManager.toMuiscListActivity(getActivity(), info.getId(), info.getTitle(uid));

        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            // 默认分类不可删除
            if (list.get((int) arg3).isDefaultClassify(uid)) {
            } else {
                showDialogDelete((int) arg3);
            }
            // Returning true consumes the long press even for a default category, where nothing
            // happens, so it is not also handled as a click.
            return true;
        }
    };



    private void showDialogDelete(final int index) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tv, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_tishi);
        tv.setText(getString(R.string.delete_classify));

        // The dialog is kept in a field so the OK handler can dismiss it before deleting the
        // captured index.
        myDialog = DialogUtil.createOkCancleDialog1(view, getActivity(), true, "提示", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                deleteClassify(index);
            }
        });
        myDialog.show();
    }

    private void deleteClassify(int index) {
        MusicClassifyInfo info = list.get(index);
        if (info != null) {
            MusicService mMusicService = MyApplication.getInstance().getplayService();
            // If the category being deleted is the one now playing, playback and its notification
            // are stopped first.
            if (mMusicService != null && mMusicService.getCurrentClassifyId() == info.getId()) {
                mMusicService.stop();
                mMusicService.cancleMusicNotify();

            }
            // The category row is deleted only if the play records went first. If that fails, both
            // remain, and setData still reloads the list.
            boolean isSuccess = DbSqlHelper.getInstance(getActivity()).deletePlayRecord(uid, info.getId());
            if (isSuccess)
                DbSqlHelper.getInstance(getActivity()).deleteMusicClassify(info.getId());
            setData();
        }

    }

}
