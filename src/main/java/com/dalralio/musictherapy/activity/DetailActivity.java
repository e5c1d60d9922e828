/*
 * Shows an analysis as a column of text views, one per TestResultDescribe, each with its title in
 * a highlight color. The list comes from the resultDescribeList intent extra when present.
 * Otherwise request 44 fetches it, and LoadTipView shows loading until the reply, then either the
 * text or a failure. set_txt builds the views for both paths.
 */
package com.dalralio.musictherapy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.TestResultDescribe;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;

import java.util.ArrayList;

/**
 * 详情解析
 * @ClassName: DetailActivity
 *
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener {
	private TopBarView top_view;
	private ImageView iv_top_left;
	private LinearLayout layout_tvs;
	private LoadTipView loadView;
	
	private ArrayList<TestResultDescribe> resultDescribeList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_activity);
		initview();
		// Any non-null extra, even an empty one, skips the network; an empty list just leaves the
		// container blank.
		resultDescribeList=getIntent().getParcelableArrayListExtra("resultDescribeList");
		if(resultDescribeList==null){
			loadView.showLoading();
			getResultsDescribe();
		}else{
			loadView.hide();
			set_txt();
		}
	}
	private void initview() {
		top_view=(TopBarView)findViewById(R.id.top_view);
		top_view.setTitle(getString(R.string.top_detail));
		iv_top_left=top_view.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(this);
		layout_tvs=(LinearLayout)findViewById(R.id.layout_tvs);
		loadView=(LoadTipView)findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(layout_tvs);
	}
	/**
	 * Adds one row per entry to layout_tvs without clearing it first, so each call appends a full
	 * new set of rows.
	 */
	private void set_txt() {
		for(int i=0;i<resultDescribeList.size();i++){
			TestResultDescribe info=resultDescribeList.get(i);
			TextView tv=new TextView(DetailActivity.this);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			// 10 dp is converted to pixels for each row and used on all four sides.
			int padding=AppUtils.dip2px(DetailActivity.this, 10);
			tv.setPadding(padding, padding, padding, padding);
			tv.setTextColor(getResources().getColor(R.color.law_black1_5));
			String title=info.getTitle()+":";
			String str=title+info.getDescribe();
			// str starts with title, so fstart is 0. For example, title "Mood" and describe "calm"
			// give "Mood:calm", with the color span over 0 to 5, covering the title and its colon.
			int fstart=str.indexOf(title);
			int fend=fstart+title.length();
			SpannableStringBuilder style=new SpannableStringBuilder(str);
			// SPAN_EXCLUSIVE_INCLUSIVE gives the highlight color to text inserted at the span's
			// end, but not to text inserted at its start.
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#F99A7A")), fstart, fend, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			tv.setText(style);
			layout_tvs.addView(tv);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==iv_top_left.getId()){
			finishActivity();//返回
		}
	}
	
	private HttpEventListener httpListener=new HttpEventListener() {
		
		@Override
		public void onError(Exception e, int reqindex) {
			// Any failure of request 44 ends in the tip view's failure state, with a toast that
			// tells a missing network apart from other errors.
			AppUtils.dismissProgress();
			loadView.showLoadFail();
			if(e instanceof NetWorkException){
				AppUtils.ShowToast(DetailActivity.this,getString(R.string.not_network));
			}else{
				AppUtils.ShowToast(DetailActivity.this,getString(R.string.link_fall));
			}
		}
		
		@Override
		public void onComplete(String reponse, int reqindex) {
			AppUtils.dismissProgress();
			if(reqindex==44){
				resultDescribeList=ParseJsonUtil.parseResultDescride(reponse);
				// A null parse result shows the no-analysis message; a non-null empty list hides
				// the tip view and adds no rows.
				if(resultDescribeList!=null){
					loadView.hide();
					set_txt();
				}else{
					loadView.showLoadFail("暂无解析");
				}
			}
		}
		
		@Override
		public void onCancel() {
		}
	};
	//获取解析
    private void getResultsDescribe() {
  	   // Request 44 sends an empty parameter set, and httpListener.onComplete handles the reply.
  	   RequestParams params=new RequestParams();
	   String url=ClientApi.Geturl("getResultDescribe");
	   ClientApi.httpPostRequest(url, 44, params, httpListener);
    }
}
