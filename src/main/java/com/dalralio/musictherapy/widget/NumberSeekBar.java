package com.dalralio.musictherapy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that writes its progress as a percentage ("35%") above the thumb.
 * setMyPadding sets the bar's own padding (room for the number is added on top); setImagePadding
 * shifts the number's label as a whole (x, and y = gap above the bar); setTextPadding shifts the
 * text inside that label.
 */
public class NumberSeekBar extends SeekBar {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int myPaddingLeft, myPaddingTop, myPaddingRight, myPaddingBottom;
	private int imagePaddingX, imagePaddingY;
	private int textPaddingX, textPaddingY;

	public NumberSeekBar(Context context) {
		super(context);
		init();
	}

	public NumberSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		myPaddingLeft = getPaddingLeft();
		myPaddingTop = getPaddingTop();
		myPaddingRight = getPaddingRight();
		myPaddingBottom = getPaddingBottom();
		applyPadding();
	}

	/** Text size in pixels. */
	public void setTextSize(int px) {
		mPaint.setTextSize(px);
		applyPadding();
	}

	public void setTextColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	public void setMyPadding(int left, int top, int right, int bottom) {
		myPaddingLeft = left;
		myPaddingTop = top;
		myPaddingRight = right;
		myPaddingBottom = bottom;
		applyPadding();
	}

	public void setImagePadding(int x, int y) {
		imagePaddingX = x;
		imagePaddingY = y;
		applyPadding();
	}

	public void setTextPadding(int x, int y) {
		textPaddingX = x;
		textPaddingY = y;
		applyPadding();
	}

	private int labelHeight() {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	private void applyPadding() {
		setPadding(myPaddingLeft, myPaddingTop + labelHeight() + imagePaddingY + textPaddingY,
				myPaddingRight, myPaddingBottom);
		requestLayout();
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int max = getMax();
		float fraction = max > 0 ? (float) getProgress() / max : 0f;
		int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float x = getPaddingLeft() + trackWidth * fraction + imagePaddingX + textPaddingX;
		// Keeps the number inside the view at both ends.
		String text = getProgress() + "%";
		float half = mPaint.measureText(text) / 2f;
		x = Math.max(half, Math.min(x, getWidth() - half));
		float baseline = myPaddingTop + textPaddingY - mPaint.getFontMetrics().ascent;
		canvas.drawText(text, x, baseline, mPaint);
	}
}
