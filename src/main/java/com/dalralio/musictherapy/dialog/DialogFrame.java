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

	/** Adds a body text (messageView) holding message, and returns it. */
	TextView addMessage(String message) {
		TextView tv = messageView();
		tv.setText(message);
		body.addView(tv);
		return tv;
	}

	/**
	 * A message that fits on one line stays centred, a longer one is left-aligned once it has been
	 * laid out.
	 */
	static void fitMessageGravity(TextView tv_message) {
		tv_message.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				TextView tv = (TextView) v;
				tv.setGravity(tv.getLineCount() > 1
						? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
			}
		});
	}

	int dp(float value) {
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * What the dialogs' builders share: the title, the two buttons and hiding the cancel button.
	 * A builder's create() makes the dialog, calls newFrame(), fills the frame's body and ends
	 * with finish(dialog).
	 */
	abstract static class Builder<B extends Builder<B>> {
		final Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private boolean cancelHidden = false;

		DialogFrame frame;

		Builder(Context context) {
			this.context = context;
		}

		@SuppressWarnings("unchecked")
		private B self() {
			return (B) this;
		}

		public B setTitle(String title) {
			this.title = title;
			return self();
		}

		public B setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return self();
		}

		public B setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return self();
		}

		/** Hides the cancel (negative) button, before or after create(). */
		public B hideCancelButton() {
			cancelHidden = true;
			if (frame != null) {
				frame.hideCancelButton();
			}
			return self();
		}

		/** A new frame, with the title. */
		DialogFrame newFrame() {
			frame = new DialogFrame(context);
			frame.setTitle(title);
			return frame;
		}

		/** Sets the frame's buttons and puts the frame into dialog. */
		<D extends Dialog> D finish(D dialog) {
			frame.setButton(dialog, frame.btn_positive, positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			frame.setButton(dialog, frame.btn_negative, negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			if (cancelHidden) {
				frame.hideCancelButton();
			}
			frame.install(dialog);
			return dialog;
		}
	}
}
