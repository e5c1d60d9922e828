package com.dalralio.musictherapy.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of TrendActivity's two tabs. It is an androidx ViewPager so that it takes the
 * androidx ViewPagerFragmentAdapter that the activity (an androidx FragmentActivity) builds.
 * Pages change both by swiping and through setCurrentItem from the tabs.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
