/*
 * Shows a list of image URLs from the intent in a ViewPager, with a row of dot indicators marking
 * the current page. The adapter fills ViewsMap with page views, and onPageSelected looks the new
 * page up by its index as a string to make it currentZoomView. The touch listener forwards
 * one-finger drags and two-finger zooms to that view and consumes the event, except when a drag
 * goes past an edge the view reports, which lets the pager change page.
 */
package com.dalralio.musictherapy.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.BigImgBrowseAdapter;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.widget.ZoomImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BigImgBrowse extends BaseActivity {
	// 按页码保存的页面视图
	private Map<String,View> ViewsMap;
	// 底部小点布局
	private LinearLayout pointlayout;
	private ArrayList<String> imgUrlArr;
	// 底部小点图片
	private ImageView[] imageViews;
	private ViewPager mPager;
	private LinearLayout.LayoutParams lParams = null;
	/**
	 * Dereferenced by onTouch and onPageSelected, so it must hold a view before the first touch or
	 * page change.
	 */
	public ZoomImageView currentZoomView;
	private BigImgBrowseAdapter adapter;
	public int currentItem = 0;
	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;
	int mode = NONE;
	/**
	 * Raw X of the first finger at ACTION_DOWN, compared with later moves to get the drag
	 * direction.
	 */
	float mStartX = 0;
	boolean drag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigimg_browse);
		currentItem = getIntent().getIntExtra("currentIndex", 0);
		// Must be present: its size builds the dot indicators.
		imgUrlArr = getIntent().getStringArrayListExtra("imgUrlArr");
		mPager = (ViewPager) findViewById(R.id.viewpager);
		ViewsMap = new HashMap<String,View>(); 
		adapter = new BigImgBrowseAdapter(this, imgUrlArr,ViewsMap); 
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(currentItem);
		mPager.setOnPageChangeListener(pageChange);
		mPager.setOnTouchListener(pageOnTouch);

		pointlayout = (LinearLayout) findViewById(R.id.pointlayout);
		imageViews = AppUtils.newPoint(pointlayout, imgUrlArr.size(),
				this, lParams);
		AppUtils.noneselsect(currentItem, imageViews);
	}

	View.OnTouchListener pageOnTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Gestures are only interpreted once the current view has a bitmap; otherwise the
			// pager gets every event.
			if(currentZoomView.mBitmap != null){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 主点按下
				mStartX = event.getRawX();
				currentZoomView.init(event);
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:// 副点按下
				// A spread above 10 pixels between the two fingers is needed before zoom mode
				// starts.
				if (currentZoomView.getOldDist(event) > 10f) {
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:// 副点抬起
				mode = NONE;
				break;
			// getAction() is not masked, so the pointer index stays in the value and a second
			// finger going down arrives as this constant rather than ACTION_POINTER_DOWN.
			case MotionEvent.ACTION_POINTER_2_DOWN:// 第二个点按下
				if (currentZoomView.getOldDist(event) > 10f) {
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_UP:// 主点抬起
				currentZoomView.up(mode);
				currentZoomView.setView();
				break;
			case MotionEvent.ACTION_MOVE:// 移动事件
				if (mode == DRAG) {
					// Positive when the finger moved left: starting at 300 and now at 250 gives
					// 50.
					float pz = calculate(mStartX, event.getRawX());
					// If getNext() is true and pz is above 0, or getBack() is true and pz is below
					// 0, the event is not consumed and the pager scrolls instead of the image.
					if (!currentZoomView.getNext() || pz <= 0)// 非末页或向左滑动
					{
						if (!currentZoomView.getBack() || pz >= 0)// 非首页或向右滑动
						{
							currentZoomView.drag(event);
							currentZoomView.setView();
							return true;
						}
					}
				} else if (mode == ZOOM) {
					if (event.getPointerCount() == 2) {
						currentZoomView.zoom(event);
						currentZoomView.setView();
					}
				}
				break;
			default:
				break;
			}
		}
			// Returning false leaves the event to the ViewPager's own paging.
			return false;
		}
	};// end pageOnTouch

	private float calculate(float stx, float px) {
		return stx - px;
	}

	ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The old view is reset before the switch, so leaving a page drops its zoom and
			// offset.
			currentZoomView.setInit();
			currentZoomView = (ZoomImageView) ViewsMap.get(""+arg0);
			currentItem = arg0;
			AppUtils.noneselsect(arg0, imageViews);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};// end pageChange

}
