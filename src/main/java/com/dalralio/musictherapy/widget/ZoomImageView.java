package com.dalralio.musictherapy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An ImageView for the big-image browser: the picture is fitted to the view, two fingers zoom it
 * (from the fitted size up to 4 times), one finger drags a zoomed picture, and a double tap
 * toggles between fitted and 2x. The touch events come from the host (BigImgBrowse's pager), which
 * calls init / getOldDist / drag / zoom / up and then setView to apply the result. getNext and
 * getBack tell the host when the picture's right or left edge is reached, so a further swipe turns
 * the page instead.
 */
public class ZoomImageView extends ImageView {

	private static final int ZOOM = 2;
	private static final float MAX_ZOOM = 4f;
	private static final long DOUBLE_TAP_TIMEOUT = 300;

	/** The picture shown; the host sets it once the image is loaded. */
	public Bitmap mBitmap;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private boolean moved = false;
	private long lastTapTime = 0;
	private PointF lastTap = new PointF();
	private int touchSlop;

	public ZoomImageView(Context context) {
		super(context);
		initView(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setScaleType(ScaleType.MATRIX);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor calls this before the fields exist.
		if (matrix != null) {
			setInit();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setInit();
	}

	/** First finger down: remembers the start point and the current matrix. */
	public void init(MotionEvent event) {
		savedMatrix.set(matrix);
		start.set(event.getX(), event.getY());
		moved = false;
	}

	/** Second finger down: the distance between the fingers, the zoom's starting point. */
	public float getOldDist(MotionEvent event) {
		oldDist = spacing(event);
		if (oldDist > 10f) {
			savedMatrix.set(matrix);
			midPoint(mid, event);
		}
		moved = true;
		return oldDist;
	}

	/** Last finger up: a double tap toggles the zoom; a picture zoomed out too far snaps back. */
	public void up(int mode) {
		if (mode != ZOOM && !moved) {
			long now = SystemClock.uptimeMillis();
			if (now - lastTapTime < DOUBLE_TAP_TIMEOUT
					&& Math.abs(start.x - lastTap.x) < touchSlop * 4
					&& Math.abs(start.y - lastTap.y) < touchSlop * 4) {
				lastTapTime = 0;
				if (getScale() > fitScale() * 1.01f) {
					matrix.set(fitMatrix());
				} else {
					matrix.postScale(2f, 2f, start.x, start.y);
				}
				return;
			}
			lastTapTime = now;
			lastTap.set(start.x, start.y);
		} else {
			lastTapTime = 0;
		}
		if (getScale() < fitScale()) {
			matrix.set(fitMatrix());
		}
	}

	/** Applies the pending change, keeping the picture within its zoom limits and the view. */
	public void setView() {
		if (!hasImage()) {
			return;
		}
		float scale = getScale();
		float max = fitScale() * MAX_ZOOM;
		if (scale > max) {
			matrix.postScale(max / scale, max / scale, getWidth() / 2f, getHeight() / 2f);
		}
		center();
		setImageMatrix(matrix);
	}

	/** True when the picture's right edge is on screen: a left swipe should turn the page. */
	public boolean getNext() {
		RectF rect = imageRect();
		return rect == null || rect.right <= getWidth() + 1f;
	}

	/** True when the picture's left edge is on screen: a right swipe should turn the page. */
	public boolean getBack() {
		RectF rect = imageRect();
		return rect == null || rect.left >= -1f;
	}

	/** One finger moving: follows the finger from the start point. */
	public void drag(MotionEvent event) {
		float dx = event.getX() - start.x;
		float dy = event.getY() - start.y;
		if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
			moved = true;
		}
		matrix.set(savedMatrix);
		matrix.postTranslate(dx, dy);
	}

	/** Two fingers moving: scales by how far the fingers have spread, about their midpoint. */
	public void zoom(MotionEvent event) {
		float newDist = spacing(event);
		if (newDist > 10f && oldDist > 10f) {
			matrix.set(savedMatrix);
			float scale = newDist / oldDist;
			matrix.postScale(scale, scale, mid.x, mid.y);
		}
	}

	/** Back to the fitted, centred picture. */
	public void setInit() {
		if (!hasImage() || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		matrix.set(fitMatrix());
		savedMatrix.set(matrix);
		setImageMatrix(matrix);
	}

	private boolean hasImage() {
		return imageWidth() > 0 && imageHeight() > 0;
	}

	private int imageWidth() {
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0) {
			return d.getIntrinsicWidth();
		}
		return mBitmap != null ? mBitmap.getWidth() : 0;
	}

	private int imageHeight() {
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicHeight() > 0) {
			return d.getIntrinsicHeight();
		}
		return mBitmap != null ? mBitmap.getHeight() : 0;
	}

	private float fitScale() {
		if (!hasImage() || getWidth() == 0 || getHeight() == 0) {
			return 1f;
		}
		return Math.min((float) getWidth() / imageWidth(), (float) getHeight() / imageHeight());
	}

	private Matrix fitMatrix() {
		Matrix m = new Matrix();
		float scale = fitScale();
		m.postScale(scale, scale);
		m.postTranslate((getWidth() - imageWidth() * scale) / 2f,
				(getHeight() - imageHeight() * scale) / 2f);
		return m;
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private RectF imageRect() {
		if (!hasImage()) {
			return null;
		}
		RectF rect = new RectF(0, 0, imageWidth(), imageHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/** Centres a side smaller than the view, and keeps a larger side from leaving a gap. */
	private void center() {
		RectF rect = imageRect();
		if (rect == null) {
			return;
		}
		float dx = 0, dy = 0;
		int width = getWidth();
		int height = getHeight();
		if (rect.width() <= width) {
			dx = (width - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < width) {
			dx = width - rect.right;
		}
		if (rect.height() <= height) {
			dy = (height - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < height) {
			dy = height - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	private float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2f, y / 2f);
	}
}
