package com.dalralio.musictherapy.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * iOS-style action sheet: the given content slides up from the bottom of the screen, the screen
 * behind is dimmed, and a touch outside or Back closes it. The anchor only supplies the window to
 * show in.
 */
public class MyIosDialog extends PopupWindow {

	private Context mContext;
	private View mAnchor;

	public MyIosDialog(Context context, View anchor, View content) {
		super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mContext = context;
		mAnchor = anchor;
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setAnimationStyle(android.R.style.Animation_InputMethod);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1f);
			}
		});
	}

	public void showPop() {
		if (isShowing()) {
			return;
		}
		setBackgroundAlpha(0.5f);
		showAtLocation(mAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void setBackgroundAlpha(float alpha) {
		if (mContext instanceof Activity) {
			WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
			lp.alpha = alpha;
			((Activity) mContext).getWindow().setAttributes(lp);
		}
	}
}
