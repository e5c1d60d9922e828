/*
 * Touches go first through onInterceptTouchEvent, which takes the gesture from the pages once it
 * turns horizontal, then through onTouchEvent, which drags the content with the finger and on
 * release picks a page by fling speed or by position. snapToScreen starts the Scroller and posts
 * mScrollStep, which moves the scroll frame by frame instead of computeScroll. mCurScreen is
 * shared by layout, the fling choice and snapping.
 */
package com.dalralio.musictherapy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontal pager: each child (declared in the layout) is one full-width page. A swipe moves
 * to the next or previous page (a fast fling or a drag past half a page), and every page change
 * is reported through OnViewChangeListener.
 */
public class MyScrollLayout extends ViewGroup {

	/**
	 * In pixels per second, since the tracker's velocity is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the page last snapped to; flings step from it rather than from the current scroll
	 * position.
	 */
	private int mCurScreen = 0;
	private float mLastMotionX;
	private float mDownX;
	private float mDownY;
	private boolean mIsBeingDragged = false;
	private int mTouchSlop;
	private OnViewChangeListener mOnViewChangeListener;

	public interface OnViewChangeListener {
		void OnViewChange(int view);
	}

	public MyScrollLayout(Context context) {
		super(context);
		init(context);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		// Keeps the current page in place after a size change.
		if (mScroller.isFinished()) {
			// E.g. page 1 after the width grows to 1200 px gives scrollX 1200; skipped while a
			// snap runs so the animation is not overridden.
			scrollTo(mCurScreen * getWidth(), 0);
		}
	}

	/** Scrolls to page whichScreen (clamped to the pages there are) and reports it. */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// Duration is twice the distance in ms, capped at 600: 200 px takes 400 ms, a full
			// 1080 px page 600 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
		}
		// The listener is told even when the page is unchanged and delta is 0.
		mCurScreen = whichScreen;
		// Removing first keeps a single frame runnable queued when snaps follow one another.
		removeCallbacks(mScrollStep);
		postOnAnimation(mScrollStep);
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	private void snapToDestination() {
		int screenWidth = getWidth();
		if (screenWidth == 0) {
			return;
		}
		// Rounds to the nearest page: width 1080 and scrollX 1700 give 2240 / 1080 = page 2,
		// scrollX 1500 gives page 1.
		snapToScreen((getScrollX() + screenWidth / 2) / screenWidth);
	}

	/** Advances a snap animation one frame at a time until the scroller finishes. */
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				if (!mScroller.isFinished()) {
					postOnAnimation(this);
				}
			}
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mLastMotionX = ev.getX();
				// A touch during a running snap is taken at once, so the pages can be caught
				// mid-flight.
				mIsBeingDragged = !mScroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - mDownX);
				float dy = Math.abs(ev.getY() - mDownY);
				// Only a horizontal move past the touch slop steals the gesture; mostly vertical
				// moves stay with the children.
				if (dx > mTouchSlop && dx > dy) {
					mIsBeingDragged = true;
					// Restarting from here keeps the first drag step from jumping by the slop
					// distance.
					mLastMotionX = ev.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!mScroller.isFinished()) {
					// The frame runnable then stops on its next run, as computeScrollOffset
					// returns false for a finished scroller, leaving the content where the finger
					// caught it.
					mScroller.abortAnimation();
				}
				mLastMotionX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moves left, which scrolls toward the next page.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				// Dragging stops at the first and last page edges.
				int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
				// E.g. three pages 1080 px wide give a range of 0 to 2160.
				int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
				scrollTo(target, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				// A rightward fling above 600 px/s goes back a page and a leftward one forward,
				// unless already at that end; slower releases snap to the nearest page.
				if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
					snapToScreen(mCurScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
					snapToScreen(mCurScreen + 1);
				} else {
					snapToDestination();
				}
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				mIsBeingDragged = false;
				break;
		}
		// Consuming every event keeps the rest of the gesture coming here.
		return true;
	}
}
