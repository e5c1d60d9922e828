package com.dalralio.musictherapy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The frame shared by CustomDialog, CustomPrivacyDialog and CustomWaitingDialog: a white rounded
 * card with a title, a body the dialog fills in, and a row of two buttons (cancel on the left,
 * confirm on the right). Each button calls its DialogInterface.OnClickListener with the dialog
 * and BUTTON_NEGATIVE / BUTTON_POSITIVE; a button given no listener just closes the dialog, and a
 * button given no text is not shown.
 */
final class DialogFrame {

	final Context context;
	final LinearLayout root;
	final TextView tv_title;
	final LinearLayout body;
	final TextView btn_negative;
	final TextView btn_positive;
	private final View line_buttons;

	DialogFrame(Context context) {
		this.context = context;

		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(10));
		root.setBackground(bg);

		tv_title = new TextView(context);
		tv_title.setTextColor(Color.parseColor("#333333"));
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv_title.setTypeface(Typeface.DEFAULT_BOLD);
		tv_title.setGravity(Gravity.CENTER);
		tv_title.setPadding(dp(16), dp(18), dp(16), 0);
		tv_title.setVisibility(View.GONE);
		root.addView(tv_title, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(dp(20), dp(16), dp(20), dp(18));
		root.addView(body, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#E5E5E5"));
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

		btn_negative = button(context, "#666666");
		buttons.addView(btn_negative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

		line_buttons = new View(context);
		line_buttons.setBackgroundColor(Color.parseColor("#E5E5E5"));
		buttons.addView(line_buttons, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

		btn_positive = button(context, "#3A8EE6");
		buttons.addView(btn_positive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
	}

	private TextView button(Context context, String color) {
		TextView tv = new TextView(context);
		tv.setTextColor(Color.parseColor(color));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setGravity(Gravity.CENTER);
		tv.setClickable(true);
		return tv;
	}

	void setTitle(String title) {
		tv_title.setText(title);
		tv_title.setVisibility(title == null ? View.GONE : View.VISIBLE);
	}

	void setButton(final Dialog dialog, TextView button, String text,
			final DialogInterface.OnClickListener listener, final int which) {
		if (text == null) {
			button.setVisibility(View.GONE);
		} else {
			button.setText(text);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(dialog, which);
				} else {
					dialog.dismiss();
				}
			}
		});
		updateButtonLine();
	}

	/** Hides the cancel (left) button; the confirm button then takes the whole row. */
	void hideCancelButton() {
		btn_negative.setVisibility(View.GONE);
		updateButtonLine();
	}

	private void updateButtonLine() {
		boolean both = btn_negative.getVisibility() == View.VISIBLE
				&& btn_positive.getVisibility() == View.VISIBLE;
		line_buttons.setVisibility(both ? View.VISIBLE : View.GONE);
	}

	/** Puts the frame into the dialog: no window title, a clear window, 80% of the screen wide. */
	void install(Dialog dialog) {
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** A body text in the dialogs' style. */
	TextView messageView() {
		TextView tv = new TextView(context);
		tv.setTextColor(Color.parseColor("#666666"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setLineSpacing(dp(3), 1f);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	int dp(float value) {
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
