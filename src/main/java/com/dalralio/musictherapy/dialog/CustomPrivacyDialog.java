package com.dalralio.musictherapy.dialog;

import android.app.Dialog;
import android.content.Context;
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

	public static class Builder extends DialogFrame.Builder<Builder> {
		private String message;
		private View.OnClickListener yongHuXieYiListener;
		private View.OnClickListener yinSiZhengCeListener;

		private TextView tv_message;

		public Builder(Context context) {
			super(context);
		}

		public Builder setMessage(String message) {
			this.message = message;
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

		public CustomPrivacyDialog create() {
			CustomPrivacyDialog dialog = new CustomPrivacyDialog(context);
			tv_message = newFrame().addMessage(message);

			LinearLayout links = new LinearLayout(context);
			links.setOrientation(LinearLayout.HORIZONTAL);
			links.setGravity(Gravity.CENTER);
			links.addView(link("《用户协议》", yongHuXieYiListener));
			links.addView(link("《隐私政策》", yinSiZhengCeListener));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = frame.dp(10);
			frame.body.addView(links, lp);

			return finish(dialog);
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
			DialogFrame.fitMessageGravity(tv_message);
		}
	}
}
