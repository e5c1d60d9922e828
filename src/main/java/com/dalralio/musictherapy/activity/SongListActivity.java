/*
 * Loads the songs of one category from the server into a pull-to-refresh list, 20 rows per
 * request. Pulling down replaces the list and pulling up appends the next rows. The user picks
 * rows one by one or all at once, and the running count appears on the download button. Tapping
 * download sends 1 to 30 picked songs to the classify picker, and when it returns OK those rows
 * are removed. The screen needs a classifyId extra and a logged-in uid, or it closes at once.
 */
package com.dalralio.musictherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.AppConst;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.SongListAdapter;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.Localmusicmodel;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class SongListActivity extends BaseActivity{
	private List<Localmusicmodel> list = new ArrayList<Localmusicmodel>();
	private SongListAdapter adapter;
	private PullToRefreshListView pull_lv;
	/**
	 * True for the first load and pull-down, which replace the list; false for pull-up, which
	 * appends. The HTTP callbacks read it to decide whether to clear.
	 */
	private boolean isRefreshDown = true;
	/**
	 * Row offset sent as start: 0 on refresh and list.size() on load-more. For example, after two
	 * full pages of 20 the next request asks for start 40.
	 */
	private int rp_start = 0;
	private int rp_limit = 20;
	private String classifyId = "";
	private String uid = "";
	private String fileSavePath = "";
	private LoadTipView loadView;
	private TopBarView top_bar;
	private TextView tv_quanxuan;
	private LinearLayout  view_download;
	private TextView  tv_download_num;
	/**
	 * Number of rows now selected. Item clicks, select-all and reload reset keep it matched to the
	 * rows' flags, and it drives the badge and the 30-song limit.
	 */
	public int selectedNum = 0;
	/**
	 * State of the select-all toggle on the top bar's right text, flipped on each tap.
	 */
	private boolean isQuanxuan = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_list_layout);
		classifyId = getIntent().getStringExtra("classifyId");
		uid = MyApplication.getInstance().getUserInfo().getUid();
		// finish() does not leave onCreate, so the else-if chain is what keeps findview and
		// getData from running on a screen that is closing.
		if(StringUtils.isNull(classifyId)){
			AppUtils.ShowToast(this, getString(R.string.message_error));
			finish();
		}else if(StringUtils.isNull(uid)){
			AppUtils.ShowToast(this, getString(R.string.tip_to_login));
			finish();
		}else{
			// Per-user folder under musicDir, passed to parseSongList with the uid for each parsed
			// song.
			fileSavePath = AppConst.musicDir + "/" + uid;
			findview();
			// The loading view shows before the first request, which goes out with start 0 and
			// isRefreshDown true, so its result replaces the empty list.
			loadView.showLoading();
			getData();
		}
	}
	
	private void findview(){
		top_bar = (TopBarView) findViewById(R.id.top_bar);
		top_bar.setTitle(getString(R.string.song_list_title));
		top_bar.getIv_left().setOnClickListener(viewOnClickListener);
		top_bar.getIv_left().setVisibility(View.VISIBLE);
		
		tv_quanxuan = top_bar.getTv_right();
		tv_quanxuan.setVisibility(View.VISIBLE);
		tv_quanxuan.setText(getString(R.string.quanxuan));
		tv_quanxuan.setOnClickListener(viewOnClickListener);
		
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		// BOTH turns on pull-down and pull-up, and each goes to orderOnRefresh.
		pull_lv.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		adapter = new SongListAdapter(this, list);
		pull_lv.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		pull_lv.setOnItemClickListener(itemClick);
		
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
		
		view_download = (LinearLayout) findViewById(R.id.view_download);
		view_download.setOnClickListener(viewOnClickListener);
		
		tv_download_num = (TextView) findViewById(R.id.tv_download_num);
		tv_download_num.setText("");
	}
	
	/**
	 * Posts catid, start and limit to the songList URL, tagged with SongList_num so the callbacks
	 * can tell this request from others.
	 */
	private void getData() {
		RequestParams rps = new RequestParams();
		rps.put("catid", classifyId);
		rps.put("start", rp_start);
		rps.put("limit", rp_limit);
		
		String url = ClientApi.Geturl("songList");
		ClientApi.httpPostRequest(url, ClientApi.SongList_num, rps, httpListener);
	}
	
	private HttpEventListener httpListener = new HttpEventListener() {
		@Override
		public void onError(Exception e, int i) {
			// Only a songList failure touches the list. The error toast below is shown for any
			// request index.
			if(ClientApi.SongList_num == i){
				// A failed refresh empties the list and zeroes the count, while a failed load-more
				// keeps the rows already shown.
				if(isRefreshDown){
					selectedNum = 0;
					list.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFail();
				}
				pull_lv.onRefreshComplete();
			}
			
			if(e instanceof NetWorkException){
				AppUtils.ShowToast(SongListActivity.this, getString(R.string.not_network));
			}else{
				AppUtils.ShowToast(SongListActivity.this, getString(R.string.link_fall));
			}
		}
		
		@Override
		public void onComplete(String reponse, int reqindex) {
			if(ClientApi.SongList_num == reqindex){
				List<Localmusicmodel> ListTs = ParseJsonUtil.parseSongList(uid, fileSavePath, reponse);

				// A refresh replaces every row, so the old selection count no longer applies and
				// is zeroed.
				if(isRefreshDown){
					selectedNum = 0;
					list.clear();
				}
				if (ListTs != null && ListTs.size() > 0) {
					list.addAll(ListTs);
				} else{
					// An empty page on load-more only shows a toast. An empty refresh leaves the
					// list empty and reaches showEmpty below.
					if(!isRefreshDown)
						AppUtils.ShowToast(SongListActivity.this, getString(R.string.l_no_more_data));
				}
				
				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();
				// Empty or hidden is decided from the whole list, not from the page just received.
				if(list.size()==0)
					loadView.showEmpty(getString(R.string.l_no_related_data));
				else
					loadView.hide();
			}
		}
		
		@Override
		public void onCancel() {
			
		}
	};
	
	private OnClickListener viewOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == top_bar.getIv_left().getId()){
				finishActivity();
			}else{
				if(v.getId() == tv_quanxuan.getId()){
					// Select-all sets every loaded row to the new toggle state, so the count
					// becomes list.size() or 0. For example, with 45 rows loaded the badge reads
					// "(45)".
					isQuanxuan = !isQuanxuan;
					for(int i = 0;i<list.size()  ; i++){
						list.get(i).setSelected(isQuanxuan);
					}
					adapter.notifyDataSetChanged();
					
					if(isQuanxuan){
						tv_quanxuan.setText(getString(R.string.cancle_quanxuan));
						selectedNum = list.size();
						tv_download_num.setText("("+ selectedNum +")");
					}else{
						tv_quanxuan.setText(getString(R.string.quanxuan));
						selectedNum = 0;
						tv_download_num.setText("");
					}
					
				}
				// More than 30 picked is refused with a toast, and 0 asks the user to pick.
				// Otherwise the picked rows are copied in list order and the classify picker opens
				// for a result. For example, select-all on 45 rows is refused.
				if(v.getId() == R.id.view_download){
					if(selectedNum>30){
						AppUtils.ShowToast(SongListActivity.this, getString(R.string.max_load_num_tip));
					}else if(selectedNum>0){
						ArrayList<Localmusicmodel> listSelectedMusic =new ArrayList<Localmusicmodel>();
						for(int i = 0;i<list.size() ; i++){
							Localmusicmodel info = list.get(i);
							if(info.isSelected()){
								listSelectedMusic.add(info);
							}
						}
						
						ActivityJumpManager.toSelectClassify(SongListActivity.this, listSelectedMusic, ActivityJumpManager.requestCode_to_selectClissify);
					}else{
						AppUtils.ShowToast(SongListActivity.this, getString(R.string.select_download_music));
					}
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list is indexed by the row id, not by the position.
			Localmusicmodel info = list.get((int)id);
			if(info!=null){
				// Flips one row's flag and moves the count by one in the same direction, so the
				// count still equals the number of flagged rows.
				info.setSelected(!info.isSelected());
				
				if(info.isSelected()){
					selectedNum = selectedNum+1;
				}else{
					selectedNum = selectedNum-1;
				}
				adapter.notifyDataSetChanged();
				// The badge shows "(n)" only while n is above 0 and is blank otherwise.
				if(selectedNum>0){
					tv_download_num.setText("("+ selectedNum +")");
				}else{
					tv_download_num.setText("");
				}
			}
		}
		
	};
	
	private OnRefreshListener2<ListView> orderOnRefresh = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Pull-down requests from offset 0. Pull-up uses the current row count as the offset,
			// so the next page starts right after the rows already loaded.
			isRefreshDown = true;
			rp_start = 0 ;
			getData();	
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = false;
			rp_start = list.size();
			getData();	
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only for the picker opened from the download button and only on its OK result. The
		// picked rows are then dropped and the count cleared.
		if(requestCode == ActivityJumpManager.requestCode_to_selectClissify && resultCode == ActivityJumpManager.resultCode_ok){
			selectedNum = 0 ;
			tv_download_num.setText("");
			// For example, with rows [A*, B*, C], A is removed at index 0 and i returns to 0, then
			// B is removed there, and C stays.
			for(int i = 0;i<list.size() ; i++){
				Localmusicmodel info = list.get(i);
				if(info.isSelected()){
					list.remove(i);
					// stay on this index, the next item has moved into it
					i--;
				}
			}
			adapter.notifyDataSetChanged();
			if(list.size() == 0)
				loadView.showEmpty(getString(R.string.l_no_related_data));
			else 
				loadView.hide();
		}
	}
}
