/*
 * Shows question test records in a pull-to-refresh list, five per page. newInstance stores the
 * uids, onCreate sends the request for page 1, and onCreateView builds the list and its load view.
 * Pulling down reloads page 1 and pulling up asks for the next page. rp_start is stepped back when
 * a load-more fails or comes back empty. mContent is kept across recreation under KEY_CONTENT.
 */
package com.dalralio.musictherapy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.QuestionRecordAdapter;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.QuestionTestRecord;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试题列表
 */
public final class TestQuestionFragment extends Fragment{
	private boolean isRefreshDown= true;
	/**
	 * 1-based page number. For example, after page 2 loads, a pull-up asks for page 3, and if that
	 * page is empty rp_start returns to 2, so the next pull-up asks for 3 again.
	 */
	private int rp_start = 1;
	private List<QuestionTestRecord> list = new ArrayList<QuestionTestRecord>();
	/**
	 * These fields are static, so the values set by the last newInstance call and the last
	 * onCreate are shared by every instance of this fragment.
	 */
	private static Activity mActivity;
	private QuestionRecordAdapter adapter;
	private static String useruid = "";
	private static String usercuid = "";
	private PullToRefreshListView pull_lv;
	private LoadTipView loadView;
	
	 private static final String KEY_CONTENT = "TestFragment:Content";

	 /**
	  * Restored in onCreate when the saved state has KEY_CONTENT, and written back in
	  * onSaveInstanceState.
	  */
	 private String mContent = "???";

	 /**
	  * Puts the uids into the static fields and gives the fragment no arguments bundle.
	  */
	 public static TestQuestionFragment newInstance(String uid,String cuid) {
		 TestQuestionFragment fragment = new TestQuestionFragment();
		 useruid = uid;
		 usercuid = cuid;
	     return fragment;
	 }
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // The request starts in onCreate, before onCreateView has built adapter, pull_lv and
		 // loadView, which the callbacks use; an error that comes at once (no network) only
		 // shows its toast.
		 mActivity = getActivity();
		 set_list();	
		 if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			 mContent = savedInstanceState.getString(KEY_CONTENT);
		 }
	 }
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // Inflated with no parent. The adapter wraps the same list the callbacks fill, so rows
		 // that came in earlier appear once it is set.
		 View view  = inflater.inflate(R.layout.questionrecord_fragment, null);
		 
		 pull_lv = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
		 pull_lv.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		 adapter = new QuestionRecordAdapter(mActivity, list);
		 pull_lv.setAdapter(adapter);
		 pull_lv.setOnRefreshListener(orderOnRefresh);
		 pull_lv.setOnItemClickListener(itemClick);
		 
		 loadView = (LoadTipView) view.findViewById(R.id.loadView);
		 loadView.setCanLoadAgain(false);
		 loadView.setEmptyCanPullRefresh(true);
		 loadView.setRelevanceView(pull_lv);
		 return view;
	 }
	 
	 /**
	  * Row clicks are received but do nothing.
	  */
	 private OnItemClickListener itemClick = new OnItemClickListener() {

		 @Override
		 public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				 long arg3) {
			 
		 }
	 };
	 
	 /**
	  * Sends usercuid as the uid parameter, the current page and a page size of "5", tagged 15 for
	  * the callbacks.
	  */
	 protected void set_list() {
		 String urlString = ClientApi.new_QuestionTestRecord; 
		 RequestParams params = new RequestParams();
		 params.put("uid", usercuid);
		 params.put("page", rp_start);
		 params.put("pagesize", "5");
			ClientApi.httpPostRequest(urlString, 15, params, httpListener);
	 }
	 
	private HttpEventListener httpListener = new HttpEventListener() {

		 @Override
		 public void onComplete(String reponse, int reqindex) {
			 AppUtils.printLog_e("", reponse);
			 // Skips the update once the fragment has no activity, because setData uses getString
			 // and the views.
			 if (reqindex == 15 && getActivity() != null) {
				 setData(reponse);
			 }
		 }

		 @Override
		 public void onError(Exception e, int i) {
			 // 15 tags the request made in set_list. A failed refresh clears the list and shows
			 // the failure view, while a failed load-more keeps the rows already loaded and steps
			 // the page back.
			 if (i == 15 && adapter != null) {
				 if(isRefreshDown){
					 list.clear();
					 adapter.notifyDataSetChanged();
					 loadView.showLoadFail();
				 } else {
					 rp_start = rp_start - 1;
				 }
				 pull_lv.onRefreshComplete();
			 }
			 // The toast is skipped once detached, since getString needs the fragment to be
			 // attached.
			 if (getActivity() == null) {
				 return;
			 }
			 
			 if(e instanceof NetWorkException){
				AppUtils.ShowToast(mActivity, getString(R.string.not_network));
			 }else{
				 AppUtils.ShowToast(mActivity, getString(R.string.link_fall));
			 }
		 }

		@Override
		public void onCancel() {
			
		 }
	 };
	 
	 protected void setData(String reponse) {
		 // A refresh clears the list before parsing. An empty page on load-more shows a "no more
		 // data" toast and steps the page back.
		 if(isRefreshDown){
			 list.clear();
		 }
		 // The list is cleared before parsing, so a refresh whose parse returns null or nothing
		 // ends up empty and shows no_detail below.
		 List<QuestionTestRecord> ListTs = ParseJsonUtil.parseQuestionRecord(reponse);
		 AppUtils.printLog_e("NIDONGD", (ListTs != null ? ListTs.size() : 0) + "");
		 if (ListTs != null && ListTs.size() > 0) {
			 list.addAll(ListTs);
		 } else{
			 if(!isRefreshDown) {
				 rp_start = rp_start - 1;
				 AppUtils.ShowToast(mActivity, getString(R.string.l_no_more_data));
			 }
		 }
		 
		 // The empty or hidden state is chosen from the whole list after this page is added.
		 adapter.notifyDataSetChanged();
		 pull_lv.onRefreshComplete();
		 if(list.size()==0)
			 loadView.showEmpty(getString(R.string.no_detail));
		 else
			 loadView.hide();
	 }
	 
	 private OnRefreshListener2<ListView> orderOnRefresh = new OnRefreshListener2<ListView>() {

		 @Override
		 public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			 // Pull-down goes back to page 1. Pull-up raises the page before sending, and onError
			 // or setData step it back when that page fails or is empty.
			 isRefreshDown = true;
			 rp_start = 1 ;
			 set_list();	
		 }
		 
		 @Override
		 public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			 isRefreshDown = false;
			 rp_start = rp_start+1;
			 set_list();	
		 }
		 
	 };

	 /**
	  * Saves mContent under KEY_CONTENT so onCreate can restore it.
	  */
	 @Override
	 public void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
		 outState.putString(KEY_CONTENT, mContent);
	 }
}
