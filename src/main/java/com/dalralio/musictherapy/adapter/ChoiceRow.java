package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.musictherapy.R;

/**
 * The rows of the pick lists (sleep timer, song lists, sounds, recordings, categories): a 16sp
 * dark title, and in most a tick after it.
 */
final class ChoiceRow {

	private ChoiceRow() {
	}

	static int dp(Context context, int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density);
	}

	/** A row's title text: 16sp, #333333. */
	static TextView title(Context context) {
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(Color.parseColor("#333333"));
		return tv;
	}

	/** A title that is a 50dp line by itself: centred vertically, padded 16dp at the sides. */
	static TextView titleLine(Context context) {
		TextView tv = title(context);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(dp(context, 16), 0, dp(context, 16), 0);
		return tv;
	}

	/** A 50dp row: body taking the width, then tick showing the choice tick. */
	static LinearLayout row(Context context, View body, ImageView tick) {
		return row(context, body, tick, 0, dp(context, 50));
	}

	/**
	 * A row centred vertically, padded 16dp at the sides and paddingV px at top and bottom,
	 * height px high (or a LayoutParams size): body taking the width, then tick.
	 */
	static LinearLayout row(Context context, View body, ImageView tick, int paddingV, int height) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(context, 16), paddingV, dp(context, 16), paddingV);
		row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		row.addView(body, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		tick.setImageResource(R.drawable.choice_tick);
		row.addView(tick, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}
}
