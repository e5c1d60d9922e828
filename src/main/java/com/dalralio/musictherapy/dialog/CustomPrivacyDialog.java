package com.dalralio.musictherapy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 用户协议和隐私政策提示: a title, the message, the two clickable links "《用户协议》" and
 * "《隐私政策》" (each opening its page through the listener the screen sets), and the agree /
 * decline buttons, built with CustomPrivacyDialog.Builder.
 */
public class CustomPrivacyDialog extends Dialog {

	public CustomPrivacyDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private View.OnClickListener yongHuXieYiListener;
		private View.OnClickListener yinSiZhengCeListener;
		private boolean cancelHidden = false;

		private DialogFrame frame;
		private TextView tv_message;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/** Click on the "《用户协议》" link. */
		public Builder setYongHuXieYiView(View.OnClickListener listener) {
			this.yongHuXieYiListener = listener;
			return this;
		}

		/** Click on the "《隐私政策》" link. */
		public Builder setYinSiZhengCeView(View.OnClickListener listener) {
			this.yinSiZhengCeListener = listener;
			return this;
		}

		/** Hides the cancel (negative) button, before or after create(). */
		public Builder hideCancelButton() {
			cancelHidden = true;
			if (frame != null) {
				frame.hideCancelButton();
			}
			return this;
		}

		public CustomPrivacyDialog create() {
			CustomPrivacyDialog dialog = new CustomPrivacyDialog(context);
			frame = new DialogFrame(context);
			frame.setTitle(title);
			tv_message = frame.messageView();
			tv_message.setText(message);
			frame.body.addView(tv_message);

			LinearLayout links = new LinearLayout(context);
			links.setOrientation(LinearLayout.HORIZONTAL);
			links.setGravity(Gravity.CENTER);
			links.addView(link("《用户协议》", yongHuXieYiListener));
			links.addView(link("《隐私政策》", yinSiZhengCeListener));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = frame.dp(10);
			frame.body.addView(links, lp);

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

		private TextView link(String text, View.OnClickListener listener) {
			TextView tv = new TextView(context);
			tv.setText(text);
			tv.setTextColor(Color.parseColor("#3A8EE6"));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setPadding(frame.dp(6), frame.dp(6), frame.dp(6), frame.dp(6));
			tv.setOnClickListener(listener);
			return tv;
		}

		/**
		 * Called after create(): a message that fits on one line stays centred, a longer one is
		 * left-aligned once it has been laid out.
		 */
		public void setMessageGravity() {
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
	}
}
