package com.dalralio.musictherapy.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载提示: shows "loading", "empty" or "load failed" in place of a list (the relevance view).
 * While a tip shows, the relevance view is hidden; hide() removes the tip and shows the relevance
 * view again. With setEmptyCanPullRefresh(true) the relevance view stays visible under an "empty"
 * tip, so a pull-to-refresh list can still be pulled. With setCanLoadAgain(true) a "load failed"
 * tip is clickable and passes the click to this view's own OnClickListener.
 */
public class LoadTipView extends LinearLayout {

	private ProgressBar pb_loading;
	private ImageView iv_tip;
	private TextView tv_tip;

	private View relevanceView;
	private boolean canLoadAgain = false;
	private boolean emptyCanPullRefresh = false;

	public LoadTipView(Context context) {
		super(context);
		initView(context);
	}

	public LoadTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int pad = dp(20);
		setPadding(pad, pad, pad, pad);

		pb_loading = new ProgressBar(context);
		pb_loading.setIndeterminate(true);
		pb_loading.setVisibility(View.GONE);
		addView(pb_loading, new LayoutParams(dp(40), dp(40)));

		iv_tip = new ImageView(context);
		iv_tip.setVisibility(View.GONE);
		addView(iv_tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		tv_tip = new TextView(context);
		tv_tip.setTextColor(Color.parseColor("#999999"));
		tv_tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv_tip.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = dp(10);
		addView(tv_tip, lp);
	}

	/** The view that this tip stands in for. */
	public void setRelevanceView(View view) {
		relevanceView = view;
	}

	public void setCanLoadAgain(boolean canLoadAgain) {
		this.canLoadAgain = canLoadAgain;
	}

	public void setEmptyCanPullRefresh(boolean emptyCanPullRefresh) {
		this.emptyCanPullRefresh = emptyCanPullRefresh;
	}

	public void showLoading() {
		pb_loading.setVisibility(View.VISIBLE);
		iv_tip.setVisibility(View.GONE);
		tv_tip.setText("加载中...");
		setClickable(false);
		showTip(false);
	}

	public void showEmpty(String msg) {
		pb_loading.setVisibility(View.GONE);
		iv_tip.setVisibility(View.GONE);
		tv_tip.setText(msg);
		setClickable(false);
		showTip(emptyCanPullRefresh);
	}

	public void showEmpty(String msg, int drawableRes) {
		pb_loading.setVisibility(View.GONE);
		iv_tip.setImageResource(drawableRes);
		iv_tip.setVisibility(View.VISIBLE);
		tv_tip.setText(msg);
		setClickable(false);
		showTip(emptyCanPullRefresh);
	}

	public void showLoadFail() {
		showLoadFail("加载失败!");
	}

	public void showLoadFail(String msg) {
		pb_loading.setVisibility(View.GONE);
		iv_tip.setVisibility(View.GONE);
		tv_tip.setText(canLoadAgain ? msg + "\n点击重新加载" : msg);
		setClickable(canLoadAgain);
		showTip(false);
	}

	/** Removes the tip and shows the relevance view again. */
	public void hide() {
		setVisibility(View.GONE);
		if (relevanceView != null) {
			relevanceView.setVisibility(View.VISIBLE);
		}
	}

	private void showTip(boolean keepRelevanceView) {
		setVisibility(View.VISIBLE);
		if (relevanceView != null) {
			relevanceView.setVisibility(keepRelevanceView ? View.VISIBLE : View.GONE);
		}
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
