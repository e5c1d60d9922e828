package com.dalralio.musictherapy.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralio.musictherapy.R;

/**
 * 标题栏: a back arrow on the left, the title in the middle, and an image and a text button on the
 * right. Only the title shows by default; screens make the side views visible themselves. Below
 * the bar sits a one-pixel divider line.
 */
public class TopBarView extends LinearLayout {

	/** The bar itself (screens recolour it). */
	public RelativeLayout rl_top;
	/** The divider under the bar. */
	public View line;

	private ImageView iv_left;
	private ImageView iv_right;
	private TextView tv_right;
	private TextView tv_tital;

	public TopBarView(Context context) {
		super(context);
		initView(context);
	}

	public TopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);

		rl_top = new RelativeLayout(context);
		rl_top.setBackgroundColor(Color.parseColor("#FFFFFF"));
		addView(rl_top, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

		// Every inner view gets its own id: screens tell clicks apart by comparing getId().
		iv_left = new ImageView(context);
		iv_left.setId(View.generateViewId());
		iv_left.setImageResource(R.drawable.back);
		iv_left.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv_left.setPadding(dp(12), dp(12), dp(12), dp(12));
		iv_left.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lpLeft = new RelativeLayout.LayoutParams(dp(48), dp(48));
		lpLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpLeft.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_top.addView(iv_left, lpLeft);

		tv_tital = new TextView(context);
		tv_tital.setId(View.generateViewId());
		tv_tital.setTextColor(Color.parseColor("#333333"));
		tv_tital.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv_tital.setSingleLine(true);
		tv_tital.setEllipsize(TextUtils.TruncateAt.END);
		tv_tital.setGravity(Gravity.CENTER);
		tv_tital.setMaxWidth(dp(220));
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl_top.addView(tv_tital, lpTitle);

		iv_right = new ImageView(context);
		iv_right.setId(View.generateViewId());
		iv_right.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv_right.setPadding(dp(12), dp(12), dp(12), dp(12));
		iv_right.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lpRight = new RelativeLayout.LayoutParams(dp(48), dp(48));
		lpRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpRight.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_top.addView(iv_right, lpRight);

		tv_right = new TextView(context);
		tv_right.setId(View.generateViewId());
		tv_right.setTextColor(Color.parseColor("#333333"));
		tv_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv_right.setSingleLine(true);
		tv_right.setGravity(Gravity.CENTER);
		tv_right.setPadding(dp(12), 0, dp(12), 0);
		tv_right.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lpRightTxt = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lpRightTxt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpRightTxt.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_top.addView(tv_right, lpRightTxt);

		line = new View(context);
		line.setBackgroundColor(Color.parseColor("#DDDDDD"));
		addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
	}

	public void setTitle(String title) {
		tv_tital.setText(title);
	}

	/** Sets the back arrow's click listener; the arrow's visibility is left to the screen. */
	public void setLeftImgVListener(OnClickListener listener) {
		iv_left.setOnClickListener(listener);
	}

	/** Sets the right text button's click listener; its visibility is left to the screen. */
	public void setRightTxtVListener(OnClickListener listener) {
		tv_right.setOnClickListener(listener);
	}

	public ImageView getIv_left() {
		return iv_left;
	}

	public ImageView getIv_right() {
		return iv_right;
	}

	public TextView getTv_right() {
		return tv_right;
	}

	public TextView getTv_tital() {
		return tv_tital;
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
