/*
 * Every state change goes through setChecked, which stores, repaints and notifies; toggle and
 * performClick both call it. onMeasure asks for 51 by 31 dp unless the parent fixes the size, and
 * onDraw fits the track and knob into the padded box.
 */
package com.dalralio.musictherapy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * An iOS-style on/off switch: a rounded track with a round knob, knob on the right and the track
 * green when checked. A click toggles it; every change of state is reported through
 * OnCheckedChangeListener (setChecked with the current state reports nothing).
 */
public class SwitchButton extends View implements Checkable {

	private static final int COLOR_ON = Color.parseColor("#4CD964");
	private static final int COLOR_OFF = Color.parseColor("#E5E5E5");

	private boolean mChecked = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public interface OnCheckedChangeListener {
		void onCheckedChanged(SwitchButton view, boolean isChecked);
	}

	public SwitchButton(Context context) {
		super(context);
		setClickable(true);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the same state is a no-op, so a listener that sets the value it was given does
		// not loop.
		if (mChecked == checked) {
			return;
		}
		mChecked = checked;
		invalidate();
		if (mOnCheckedChangeListener != null) {
			// Called after the field changes, so isChecked inside the callback already returns the
			// new state.
			mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	/** The toggle happens here, so it works whatever OnClickListener the screen sets. */
	@Override
	public boolean performClick() {
		// Toggling before super.performClick means any OnClickListener already sees the new state.
		toggle();
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// At density 2, 51 * 2 + 0.5 rounds down to 102 px wide and 31 dp to 62 px high.
		int w = resolveSize((int) (51 * density + 0.5f), widthMeasureSpec);
		int h = resolveSize((int) (31 * density + 0.5f), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - top;
		float radius = height / 2f;

		// Reset on each draw because the outline pass below leaves the paint in STROKE style.
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
		mRect.set(left, top, right, bottom);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		// Inset of at least 2 px: height 62 gives 3.875, so the knob radius is 27.125; height 24
		// gives 2, radius 10.
		float knobRadius = radius - Math.max(2f, height / 16f);
		// One radius in from the end puts the knob at the centre of the track's rounded cap.
		float cx = mChecked ? right - radius : left + radius;
		float cy = top + radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, knobRadius, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1f);
		mPaint.setColor(Color.parseColor("#D0D0D0"));
		canvas.drawCircle(cx, cy, knobRadius, mPaint);
	}
}
