/*
 * Shows the download service's current downloads and refreshes the copy from the service when the
 * fragment starts and when updateData is called. The adapter callback lets the user retry or
 * cancel an entry found by key. Both actions only act on entries whose status is 3. A retry hands
 * a rebuilt entry to the service. A cancel removes the entry from this fragment's list and from
 * the service's list. A forced update refreshes and, when no downloads remain, opens the first
 * category's music list. An unforced update is skipped within 1.5 seconds of the last refresh.
 */
package com.dalralio.musictherapy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.AppConst;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.DowningListAdapter;
import com.dalralio.musictherapy.callback.DownLoadItemCallback;
import com.dalralio.musictherapy.db.DbSqlHelper;
import com.dalralio.musictherapy.model.DownloadFileInfo;
import com.dalralio.musictherapy.model.MusicClassifyInfo;
import com.dalralio.musictherapy.service.MyDownloadServive;
import com.dalralio.musictherapy.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class DowningFragment extends Fragment {

    private ListView localListView;
    private MyDownloadServive downloadService;
    private DowningListAdapter adapter;
    /**
     * A copy refilled from downloadService.getNowDownloadList() by setData. It is the list the
     * adapter displays.
     */
    public List<DownloadFileInfo> downloadList;
    private LoadTipView loadView;
    /**
     * The time of the last setData call in milliseconds. The unforced branch of updateData
     * compares against it.
     */
    private long updateTime=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is fetched once here, and setData and the callbacks use it without a null
        // check.
        downloadService = MyApplication.getInstance().getLoadService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thisview = LayoutInflater.from(getActivity()).inflate(R.layout.download_list, null);
        findview(thisview);
        return thisview;
    }

    @Override
    public void onStart() {

        super.onStart();
        // Reloads each time the fragment starts, so returning to it shows the service's current
        // list.
        setData();
    }

    private void findview(View view) {
        localListView = (ListView) view.findViewById(R.id.lv_list);
        downloadList = new ArrayList<DownloadFileInfo>();
        adapter = new DowningListAdapter(getActivity(), downloadList, callback);
        localListView.setAdapter(adapter);
        loadView = (LoadTipView) view.findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(localListView);
    }

    private void setData() {
        downloadList.clear();
        downloadList.addAll(downloadService.getNowDownloadList());
        adapter.notifyDataSetChanged();
        updateTime=System.currentTimeMillis();
        if (downloadList.size()==0){
            loadView.showEmpty(getString(R.string.downing_emply), R.drawable.default_luyin);
        }else{
            loadView.hide();
        }

    }

    private DownLoadItemCallback callback=new DownLoadItemCallback() {

        @Override
        public void downLoadAgain(int index,String key) {
            // The entry is found by key, not by the index argument, and the loop stops at the
            // first match whether or not it is retried.
            for (int i=0;i<downloadList.size();i++){
                DownloadFileInfo ds=downloadList.get(i);
                if(key.equals(ds.getmKey())){
                    if(ds.getDownload_status()==3){
                        // A new entry is built from the old key, URL, name and suffix, with status
                        // 3 and AppConst.musicDir as the folder, then passed to the service.
                        // setData then reloads the list.
                        DownloadFileInfo fr = new DownloadFileInfo(ds.getmKey(), ds.getDownloadUrlStr(), ds.getFileName(), ds.getFileSuffix());
                        fr.setDownload_status(3);
                        fr.setFileDir(AppConst.musicDir);
                        MyApplication.getInstance().getLoadService().startLoadMp3(fr);
                        setData();
                    }
                    break;
                }
            }
        }

        @Override
        public void cancleDownLoad(int index,String key) {
            for (int i=0;i<downloadList.size();i++){
                DownloadFileInfo ds=downloadList.get(i);
                if(key.equals(ds.getmKey())){
                    if(ds.getDownload_status()==3){
                        // Removing at i inside the loop is fine because the loop breaks right
                        // after.
                        downloadList.remove(i);
                        adapter.notifyDataSetChanged();
                        if (downloadList.size()==0){
                            loadView.showEmpty(getString(R.string.downing_emply), R.drawable.default_luyin);
                        }else{
                            loadView.hide();
                        }
                    }
                    break;
                }
            }
            // Also removes the matching status-3 entry from the list returned by the service, so a
            // later setData does not bring it back.
            for (int i=0;i<downloadService.getNowDownloadList().size();i++){
                DownloadFileInfo ds=downloadService.getNowDownloadList().get(i);
                if(key.equals(ds.getmKey())){
                    if(ds.getDownload_status()==3){
                        downloadService.getNowDownloadList().remove(i);
                        break;
                    }

                }
            }
        }
    };


    public void updateData(boolean force) {
        if(force){

            // The service list is read before setData and checked afterwards to decide whether to
            // open the music list.
            List<DownloadFileInfo>dslist=downloadService.getNowDownloadList();
            setData();

            if (dslist.size()==0){
                // When no downloads remain, the first category for the current user is loaded from
                // the database, and its list is opened if one exists.
                List<MusicClassifyInfo> list=DbSqlHelper.getInstance(MyApplication.getInstance()).getMusicClassifyList(MyApplication.getInstance().getUserInfo().getUid());
                if(list!=null && !list.isEmpty()){
                    ActivityJumpManager.toMuiscListActivity(getActivity(),list.get(0).getId(),list.get(0).getTitle(MyApplication.getInstance().getUserInfo().getUid()));
                }
            }

        }else{
            if(System.currentTimeMillis()-updateTime>1500){
                // 距上次刷新超过1.5秒才刷新
                setData();
            }
        }

    }
}
