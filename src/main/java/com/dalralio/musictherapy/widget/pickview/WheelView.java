/*
 * Draws adapter strings as a vertical picker, five rows tall, with two lines framing the middle
 * row, and turns drags and flings into a pixel offset. onTouchEvent passes finger movement
 * straight to doScroll. On release, either a Scroller fling or, for a slow release, justify runs
 * through scrollStep, which replays each frame's Scroller increment into doScroll. doScroll and
 * onDraw share currentItem and scrollingOffset; after doScroll the offset is always less than one
 * item height. A fling ends in justify, and justify ends in finishScrolling, which zeroes the
 * offset and calls the finished listeners.
 */
package com.dalralio.musictherapy.widget.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker showing five items with the chosen one in the middle between two lines.
 * Drag or fling it up and down; when it stops it settles on the nearest item, which becomes the
 * current item, and the scrolling listeners are told (onScrollingStarted when it starts to move,
 * onScrollingFinished when it has settled).
 */
public class WheelView extends View {

	/**
	 * Rows fully shown; the measured height is five item heights, and onDraw draws one extra row
	 * past each edge so rows sliding in are not blank.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 300;
	/**
	 * Tells scrollStep what to do when the Scroller finishes: after a fling it still has to
	 * settle, after a justify it is done; 0 means neither is running.
	 */
	private static final int MODE_FLING = 1;
	private static final int MODE_JUSTIFY = 2;

	private StrericWheelAdapter adapter;
	private int currentItem = 0;
	/** How far, in pixels, the items are shifted down from their rest position. */
	private int scrollingOffset = 0;
	/**
	 * Set by the first movement of a gesture and cleared only by finishScrolling, so a gesture
	 * reports one start and one finish, even when a new touch catches a fling.
	 */
	private boolean isScrollingPerformed = false;
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/**
	 * 44dp in pixels, rounded; e.g. at density 3 it is (int)(132 + 0.5) = 132.
	 */
	private int itemHeight;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Scroller scroller;
	private int scrollMode;
	/**
	 * Last Scroller y passed on to doScroll; every Scroller run here starts at 0, so each frame
	 * hands over only the increment.
	 */
	private int lastScrollY;
	/**
	 * A float, so the fraction dropped by the int delta in ACTION_MOVE carries into the next move.
	 */
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		itemHeight = (int) (44 * density + 0.5f);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(20 * scaledDensity);
		linePaint.setColor(Color.parseColor("#DDDDDD"));
		linePaint.setStrokeWidth(Math.max(1f, density));
		scroller = new Scroller(context, new DecelerateInterpolator());
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	/**
	 * Starts again at the first item; requestLayout because the measured width depends on the
	 * adapter's longest item.
	 */
	public void setAdapter(StrericWheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	/** Moves straight to the item at index (clamped to the items there are). */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** The text of the item in the middle. */
	public String getCurrentItemValue() {
		if (adapter == null) {
			return null;
		}
		return adapter.getItem(currentItem);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fits the longest item, counted as at least three digits wide, plus one item height on
		// each side; e.g. a 4-character maximum with 30px digits and 132px items wants 120 + 264 =
		// 384px plus padding.
		int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
		float textWidth = textPaint.measureText("0") * Math.max(maxLength, 3);
		int desiredWidth = (int) (textWidth + itemHeight * 2) + getPaddingLeft() + getPaddingRight();
		int desiredHeight = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(desiredWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(desiredHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;

		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		if (adapter == null) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Moves the baseline so the glyphs are centred on y instead of sitting on it.
		float textOffset = -(fm.ascent + fm.descent) / 2f;
		// half is 3, so the seven rows from currentItem-3 to currentItem+3 are tried; rows for
		// which the adapter returns null are skipped.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			float distance = Math.abs(y - centerY);
			// Only the row within half an item of the middle is dark; e.g. offset 70 with
			// itemHeight 132 puts row 0 at 70 px from the centre (grey) and row -1 at 62 px
			// (dark).
			textPaint.setColor(distance < itemHeight / 2f ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
			canvas.drawText(text, centerX, y + textOffset, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are still consumed, but with no items there is nothing to move.
		if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Catches a running fling or settle; isScrollingPerformed stays set, so the
				// gesture goes on without a second started event.
				scroller.forceFinished(true);
				removeCallbacks(scrollStep);
				lastTouchY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int delta = (int) (event.getY() - lastTouchY);
				if (delta != 0) {
					// Advances by the int delta only; e.g. lastTouchY 100 and y 102.7 give delta 2
					// and lastTouchY 102, so the 0.7 counts toward the next move.
					lastTouchY += delta;
					startScrolling();
					doScroll(delta);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000);
				int velocityY = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				if (Math.abs(velocityY) > minFlingVelocity) {
					startScrolling();
					lastScrollY = 0;
					// The y bounds are wide, so the wheel's ends are enforced by doScroll, which
					// stops the fling there.
					scroller.fling(0, 0, 0, velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
					scrollMode = MODE_FLING;
					postOnAnimation(scrollStep);
				} else {
					justify();
				}
				break;
		}
		return true;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** Shifts the items by delta pixels, moving the current item as whole items pass the middle. */
	private void doScroll(int delta) {
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero; e.g. itemHeight 132, offset 0 and delta 200 give
		// passed 1, so currentItem drops by one and the offset becomes 68.
		int passed = scrollingOffset / itemHeight;
		int pos = currentItem - passed;
		boolean atEnd = false;
		// Past an end, currentItem is clamped and only the items that exist are passed; the check
		// below zeroes the leftover offset.
		if (pos < 0) {
			passed = currentItem;
			pos = 0;
			atEnd = true;
		} else if (pos >= count) {
			passed = currentItem - (count - 1);
			pos = count - 1;
			atEnd = true;
		}
		currentItem = pos;
		scrollingOffset -= passed * itemHeight;
		// No scrolling past the first or the last item.
		if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			atEnd = true;
		}
		// Hitting an end stops a fling; scrollStep then sees the Scroller finished and calls
		// justify, which finds offset 0 and finishes at once.
		if (atEnd && scrollMode == MODE_FLING) {
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** Settles on the nearest item. */
	private void justify() {
		int delta;
		// Rounds to the nearest item: with itemHeight 132, offset 70 gives delta 62, the offset
		// reaches 132 and doScroll moves one item; offset 60 gives delta -60, back to 0.
		if (Math.abs(scrollingOffset) <= itemHeight / 2) {
			delta = -scrollingOffset;
		} else if (scrollingOffset > 0) {
			delta = itemHeight - scrollingOffset;
		} else {
			delta = -itemHeight - scrollingOffset;
		}
		if (delta == 0) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
		scrollMode = MODE_JUSTIFY;
		postOnAnimation(scrollStep);
	}

	private void finishScrolling() {
		scrollMode = 0;
		// Listeners run after the offset is zeroed, so getCurrentItemValue returns the settled
		// item inside onScrollingFinished.
		scrollingOffset = 0;
		invalidate();
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				int delta = y - lastScrollY;
				lastScrollY = y;
				if (delta != 0) {
					doScroll(delta);
				}
			}
			if (!scroller.isFinished()) {
				postOnAnimation(this);
			} else if (scrollMode == MODE_FLING) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};
}
