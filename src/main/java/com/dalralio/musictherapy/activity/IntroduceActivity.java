/*
 * Runs an introduction pager: a MyScrollLayout holds the pages, and three dot images mark the page
 * on screen. Page changes come from OnViewChange, which the scroll layout calls, and from onClick;
 * both go through setCurPoint, which keeps mCurSel in step. The enter image marks first launch as
 * done, opens login and closes this screen.
 */
package com.dalralio.musictherapy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.widget.MyScrollLayout;

import constants.Constants;

public class IntroduceActivity extends BaseActivity implements MyScrollLayout.OnViewChangeListener, View.OnClickListener{

	private MyScrollLayout mScrollLayout;
	private ImageView iv_point1;
	private ImageView iv_point2;
	private ImageView iv_point3;
	private ImageView iv_to_mainac;
	/**
	 * This is the child count of the scroll layout. setCurPoint uses it as the upper bound for
	 * valid page indices.
	 */
	private int mViewCount;
	private int mCurSel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce);
		init();
		System.out.println("onCreate");
	}
	
	private void init(){
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		mViewCount = mScrollLayout.getChildCount();
		mCurSel = 0;
		mScrollLayout.SetOnViewChangeListener(this);

		iv_point1= (ImageView) findViewById(R.id.iv_point1);
		iv_point2= (ImageView) findViewById(R.id.iv_point2);
		iv_point3= (ImageView) findViewById(R.id.iv_point3);
		iv_to_mainac= (ImageView) findViewById(R.id.iv_to_mainac);
		// The not-first flag is saved before login is opened. finish then removes this screen from
		// the back stack.
		iv_to_mainac.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Constants.SET_SPU_NOT_FIRST(IntroduceActivity.this,true);
				ActivityJumpManager.toLoginActivity(IntroduceActivity.this,0);
				IntroduceActivity.this.finish();
			}
		});
	}
	
	/**
	 * The method ignores indices outside 0 to mViewCount-1 and the page already current. Because
	 * mCurSel starts at 0, a first call with 0 changes nothing. Only indices 0 to 2 swap dot
	 * images. A higher index that is still in range only updates mCurSel.
	 */
	private void setCurPoint(int index) {
		if (index < 0 || index > mViewCount - 1 || mCurSel == index){
			return;
		}
		

		switch (index) {
		case 0:
			iv_point1.setImageResource(R.drawable.page_sign_1);
			iv_point2.setImageResource(R.drawable.page_sign_2);
			iv_point3.setImageResource(R.drawable.page_sign_2);
			break;
		case 1:
			iv_point1.setImageResource(R.drawable.page_sign_2);
			iv_point2.setImageResource(R.drawable.page_sign_1);
			iv_point3.setImageResource(R.drawable.page_sign_2);
			break;
			
		case 2:
			iv_point1.setImageResource(R.drawable.page_sign_2);
			iv_point2.setImageResource(R.drawable.page_sign_2);
			iv_point3.setImageResource(R.drawable.page_sign_1);
			break;
		}
		
		mCurSel = index;
	}

	@Override
	public void onClick(View v) {
		
		// The view's tag must hold an Integer page index. The dots update first, and then the
		// layout scrolls to that page.
		int pos = (Integer) v.getTag();
		setCurPoint(pos);
		mScrollLayout.snapToScreen(pos);
	}

	@Override
	public void OnViewChange(int view) {
		setCurPoint(view);	
	}

}
