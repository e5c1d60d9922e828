/*
 * Lists the downloaded tracks of one category for the current user, loaded from the local
 * database, and keeps that list in step with the shared music service. A tap hands the whole list
 * to the service and plays the tapped position. A long press deletes the file, its database record
 * and the row after the user confirms. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, appends newly downloaded tracks of the same category and refreshes the playing-row
 * mark when playback changes. setData must run before findview, because findview picks between the
 * list and the empty tip from the rows already loaded.
 */
package com.dalralio.musictherapy.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.MusicFragmentAdapter;
import com.dalralio.musictherapy.db.DbSqlHelper;
import com.dalralio.musictherapy.model.DownloadFileInfo;
import com.dalralio.musictherapy.model.Localmusicmodel;
import com.dalralio.musictherapy.service.MusicService;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.DialogUtil;
import com.dalralio.musictherapy.utils.FileUtils;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.utils.player.MusicUtil;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * @说明 离线音乐列表页面
 * 
 */
public class MuiscListActivity extends BaseActivity {

	private ImageView iv_top_left;//左边图片
	private TopBarView top_bar;
	private ListView localListView;

	private List<Localmusicmodel> list = new ArrayList<Localmusicmodel>();
	private MusicFragmentAdapter adapter;
	private LoadTipView loadView;
	/**
	 * -2 marks a missing category: onCreate reads the intent extra with -2 as its default and
	 * closes the page when it stays -2.
	 */
	private int classifyId=-2;
	private String classifyTitle="";
	private Dialog myDialog;

	/**
	 * Shared player taken from the application; it may be null, so each handler fetches it again
	 * or checks it before use.
	 */
	private MusicService mMusicService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_list);

		classifyId=getIntent().getIntExtra("classifyId", -2);
		classifyTitle=getIntent().getStringExtra("classifyTitle");
		// On a missing category the page finishes before any view or receiver is set up.
		if(classifyId==-2){
			AppUtils.ShowToast(this, "分类信息错误");
			finish();
		}else{
			mMusicService=MyApplication.getInstance().getplayService();
			setData();
			findview();
			initDownloadBroadcastReceiver();
		}
	}
	
	private void findview(){
		top_bar = (TopBarView) findViewById(R.id.top_bar);
		top_bar.setTitle(classifyTitle);
		 
		iv_top_left = top_bar.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(viewOnClickListener);
		
		top_bar.getIv_right().setImageResource(R.drawable.qumu_play);
		top_bar.getIv_right().setVisibility(View.VISIBLE);
		top_bar.getIv_right().setOnClickListener(viewOnClickListener);
		
		localListView=(ListView) findViewById(R.id.lv_list);
		adapter = new MusicFragmentAdapter(this, list);
		localListView.setAdapter(adapter);
		localListView.setOnItemClickListener(itemClickListener);
		localListView.setOnItemLongClickListener(itemLongClickListener);
		//显示loadView
		loadView=(LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(localListView);
		
		// The playing row is marked by its play id only when there are rows to show.
		if(list.size()!=0){
			loadView.hide();
			String thisplayId=mMusicService==null?"":mMusicService.getThisPlay_id();
			if(!StringUtils.isNull(thisplayId)){
				adapter.setnowplay(thisplayId);
			}
		}else{
			loadView.showEmpty(getString(R.string.downover_emply), R.drawable.default_luyin);
		}
		adapter.notifyDataSetChanged();
	}
	
	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId()==top_bar.getIv_left().getId()) {
				finishActivity();
			}else if(v.getId()==top_bar.getIv_right().getId()){
				// The playing screen opens only when the service exists and has a current play id;
				// otherwise a toast says there is no playlist.
				if(mMusicService!=null&&!StringUtils.isNull(mMusicService.getThisPlay_id())){
					ActivityJumpManager.toPlayingActivity(MuiscListActivity.this);
				}else{
					AppUtils.ShowToast(MuiscListActivity.this, getString(R.string.no_playlist));
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The service may not have been available in onCreate, so it is fetched again when a
			// row is tapped.
			if (mMusicService == null) {
				mMusicService =MyApplication.getInstance().getplayService();
			}
			if (mMusicService != null){
				// The playlist is replaced before playing so that the tapped position arg2 indexes
				// the same list inside the service. The playing screen opens only if
				// PlaycurPosition reports success.
				mMusicService.Setplaylist(list,classifyId);
				 if(mMusicService.PlaycurPosition(arg2, false)){
					 ActivityJumpManager.toPlayingActivity(MuiscListActivity.this);
				 }
			}
		}
	};
	
	private AdapterView.OnItemLongClickListener itemLongClickListener=new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
			// The adapter's row id is taken as the index into list for the later deletion.
			showDialogDelete((int)arg3);
			return true;
		}
	};
	
	private void setData(){
		// Clearing first keeps a repeated call from duplicating rows.
		list.clear();
		String uid=MyApplication.getInstance().getUserInfo().getUid();
		list.addAll(DbSqlHelper.getInstance(this).getPlayRecordByUidAndCid(uid, classifyId));
	}
	
	/**
	 * 接收下载完成音乐更新列表
	 * @param downInfo
	 */
	public void updateData(DownloadFileInfo downInfo) {
		File file = downInfo.getUpdateFile();
		if (file == null) {
			AppUtils.printLog_d("updateDataTest", "file == null");
			return;
		}
		String path = file.getAbsolutePath();
		if (!file.exists()) {
			AppUtils.printLog_d("updateDataTest", "!file.exists():" + path);
			return;
		}
		// A download of another category, or one whose key is already in the list, is ignored, so
		// each track appears once.
		HashMap<String, Object> mMap = downInfo.getExtraData();
		if(mMap!=null){
			int d_cid=(Integer) mMap.get("classifyId");
			if(d_cid==classifyId){
				String mKey = (String) mMap.get("musicKey");
				for (int i = 0; i < list.size(); i++) {
					if(mKey.equals(list.get(i).getMkey())){
						AppUtils.printLog_d("updateDataTest", "music exists list");
						return;
					}
				}
				String uid = (String) mMap.get("uid");
				String id = (String) mMap.get("musicId");
				String songName = (String) mMap.get("musicName");
				String singer = (String) mMap.get("musicSinger");
				// The type is the text after the last dot, so /music/a.mp3 gives mp3; a path
				// without a dot gives lastIndex -1 and so the whole path.
				int lastIndex = path.lastIndexOf(".");
				String type = path.substring(lastIndex + 1, path.length());
				Localmusicmodel mInfo = new Localmusicmodel(uid,id,songName, type, path);
				mInfo.Setartist(singer);
				MusicUtil.fullMusicInfo(file, mInfo);
				list.add(mInfo);
				adapter.notifyDataSetChanged();
				// The new track is also appended to the service playlist, when it plays this
				// category, so its positions stay in step with the rows shown.
				if(mMusicService!=null&&mMusicService.getCurrentClassifyId()==classifyId){
					mMusicService.Getplaylist().add(mInfo);
				}
				if(list.size()==0){
					loadView.showEmpty(getString(R.string.downover_emply), R.drawable.default_luyin);
				}else{
					loadView.hide();
				}
			}
		}
	}
	
	//当播放点改变时候
	public void playChange(){
		// Callers must make sure mMusicService is non-null; the receiver checks it, and the
		// category, before calling.
		adapter.setnowplay(mMusicService.getThisPlay_id()); //把播放点付给adapter
		adapter.notifyDataSetChanged();
	}
	//长按删除弹窗
	private void showDialogDelete(int index){
		View view=null;
		LayoutInflater inflater = LayoutInflater.from(this);
		view=inflater.inflate(R.layout.dialog_tv, null);
		TextView tv=(TextView) view.findViewById(R.id.tv_tishi);
		tv.setText(getString(R.string.delete_tip));
		myDialog=DialogUtil.createOkCancleDialog1(view,this,true,"提示",false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// The index captured at the long press is used only once the user confirms.
				deleteMusic(index);
			}
		});
		myDialog.show();
	}
	private void deleteMusic(int index){
		Localmusicmodel info=list.get(index);
		if(info!=null){
			// Nothing in the list, database or service changes unless the file itself is deleted.
			if(FileUtils.deleteFile(info.Getpath())){
				AppUtils.ShowToast(this, getString(R.string.delete_success));
				list.remove(index);
				adapter.notifyDataSetChanged();
				if(list.size()==0){
					loadView.showEmpty(getString(R.string.downover_emply), R.drawable.default_luyin);
				}else{
					loadView.hide();
				}
				DbSqlHelper.getInstance(this).deletePlayRecord(info.getMkey());
				
				// A service that plays another category (or none yet bound) keeps its playlist.
				if(mMusicService==null||mMusicService.getCurrentClassifyId()!=classifyId){
					return;
				}
				mMusicService.Setplaylist(list,classifyId);
				// The service position shifts so the same track stays current: deleting row 1
				// while row 3 plays moves the position to 2. Deleting the playing row starts row
				// 0, or stops playback and clears the notification when no rows remain. Rows after
				// the current one need no change.
				if(index<mMusicService.GetcurPosition()){
					mMusicService.SetcurPosition(mMusicService.GetcurPosition()-1);
				}else if(index==mMusicService.GetcurPosition()){
					if(list.size()!=0){
						mMusicService.PlaycurPosition(0, false);
					}else{
						mMusicService.stop();
						mMusicService.cancleMusicNotify();
					}
				}
			}
		}
	}
  
	//初始化广播
	private myAcBroadcastReceiver mBroadcastReceiver;

	private void initDownloadBroadcastReceiver() {
		mBroadcastReceiver = new myAcBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("musictherapy_musicDounloadAction");
		intentFilter.addAction("musictherapy_playchange");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	// 接收下载完成和播放切换的广播
	private class myAcBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Download broadcasts pass for any category because updateData filters by classifyId
			// itself. Play changes refresh the mark only when the service plays this category.
			if (action.equals("musictherapy_musicDounloadAction")) {
				DownloadFileInfo downInfo=intent.getParcelableExtra("downloadFileInfo");
				if(downInfo!=null){
					updateData(downInfo);
				}
			}else if(action.equals("musictherapy_playchange")){
				if(mMusicService!=null&&mMusicService.getCurrentClassifyId()==classifyId){
					playChange();
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is only created on the normal onCreate path, so it is unregistered only
		// when it was set.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}
}
