/*
 * Auto-advancing banner of announcements. A ViewPager shows the list, a row of indicator dots
 * marks the current page, and a Handler message moves to the next page after three seconds.
 * SetData fills the shared list and starts the timer. Each page selection, whether by swipe or by
 * timer, updates the dots and restarts the delay. Window attach and detach resume or stop it.
 */
package com.dalralio.musictherapy.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.ADPagerAdapter;
import com.dalralio.musictherapy.model.Announcement;
import com.dalralio.musictherapy.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * 滚动图
 */
public class ADView extends LinearLayout {
	private LinearLayout pointlayout;
	private ViewPager mViewPager;
	private ImageView collectionimg;
	private ADPagerAdapter mADPagerAdapter;  
	/**
	 * Cleared and refilled in place, never reassigned, because this instance is the one handed to
	 * the adapter.
	 */
	private List<Announcement> data=new ArrayList<Announcement>(); 
	private Context mContext;
	/**
	 * Index of the page on screen; onPageSelected keeps it in step and the handler advances it.
	 */
	private int thispagernum=0;
	private static final int handlerwhat = 1;
	private ImageView[] points;
	private static final int handlerDelayed=3000;
	private LinearLayout.LayoutParams lParams =null;
	
	public ADView(Context context) {
		super(context);
		mContext=context;
	}
	/**
	 * Only this constructor inflates the layout and wires the pager, so the child views used by
	 * the other methods exist only when the view is built from XML.
	 */
	public ADView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext=context; 
		LayoutInflater.from(mContext).inflate(R.layout.ad_viewpager,this,true);
		mViewPager = (ViewPager)findViewById(R.id.head_pager);
		pointlayout=(LinearLayout)findViewById(R.id.pointlayout);
		collectionimg = (ImageView)findViewById(R.id.collectionimg);
		mADPagerAdapter=new ADPagerAdapter(mContext,(ArrayList<Announcement>) data);
		mViewPager.setAdapter(mADPagerAdapter);
		mViewPager.setOnPageChangeListener(pageChangeListener);
	}
	
	/**
	 * The same height goes to the pager's layout params and to the adapter for its images.
	 */
	public  void setADHeight(int h){
    	RelativeLayout.LayoutParams mParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,h);
    	mViewPager.setLayoutParams(mParams);
    	mADPagerAdapter.setImgh(h);
	}
	
	public void SetData(List<Announcement> list){
		if(list!=null&&list.size()>0){
			data.clear();
			data.addAll(list);
			mADPagerAdapter.notifyDataSetChanged();
			// Rebuilds one dot per announcement and marks the first dot, matching page 0.
			points = AppUtils.newPoint(pointlayout, data.size(), mContext,lParams);
	    	AppUtils.noneselsect(0, points); 
			// Removing any pending advance first keeps only one queued when SetData is called
			// repeatedly.
			handler.removeMessages(handlerwhat);
			handler.sendEmptyMessageDelayed(handlerwhat, handlerDelayed); 
			setVisibility(View.VISIBLE);
		}else{
			// A null or empty list hides the banner. An advance already queued still runs and,
			// since 0+1>=0, sets page 0.
			data.clear();
			setVisibility(View.GONE);
		}
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case handlerwhat:
				handler.removeMessages(handlerwhat);
				// Wraps around: with 4 items on page 3, 3+1>=4 resets to 0; otherwise it moves to
				// the next page. This handler does not queue another advance itself;
				// onPageSelected posts the next delay when the page changes.
				if(thispagernum+1>=data.size()){
					thispagernum=0;
				}else{
					thispagernum+=1;
				}   
				mViewPager.setCurrentItem(thispagernum);
				break;	 
			}
		}
	};
	
	 private OnPageChangeListener pageChangeListener = new OnPageChangeListener() { 
		    @Override
			public void onPageSelected(int position) {
		    	// Runs for swipes and timer moves alike, so a manual swipe also restarts the
		    	// three-second countdown.
		    	thispagernum=position;
		    	AppUtils.noneselsect(position, points); 
				handler.removeMessages(handlerwhat);
				handler.sendEmptyMessageDelayed(handlerwhat, handlerDelayed);
			}
		    @Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) { 
			}
			@Override
			public void onPageScrollStateChanged(int state) {				
			}
	    };
	    
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes the advance stopped when the view left its window.
		if(data.size()>0){
			handler.removeMessages(handlerwhat);
			handler.sendEmptyMessageDelayed(handlerwhat, handlerDelayed);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A pending advance would keep rescheduling and hold this view after its screen is gone.
		handler.removeMessages(handlerwhat);
	}

	    public ImageView Getcollectionimg(){
	    	return collectionimg;
	    }
}
