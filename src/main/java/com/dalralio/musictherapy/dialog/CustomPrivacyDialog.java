package com.dalralio.musictherapy.dialog;

import android.content.Context;
import android.view.View;

import com.dalralio.musictherapy.R;

/**
 * 用户协议和隐私政策提示: a title, the message, the two clickable links "《用户协议》" and
 * "《隐私政策》" (each opening its page through the listener the screen sets), and the agree /
 * decline buttons, built with CustomPrivacyDialog.Builder (CustomDialog's buttons and message).
 */
public class CustomPrivacyDialog extends CustomDialog {

	public CustomPrivacyDialog(Context context) {
		super(context);
	}

	public static class Builder extends CustomDialog.Builder {
		private View.OnClickListener yongHuXieYiListener;
		private View.OnClickListener yinSiZhengCeListener;

		public Builder(Context context) {
			super(context);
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

		@Override
		public CustomPrivacyDialog create() {
			return build(new CustomPrivacyDialog(context), R.layout.dialog_privacy);
		}

		@Override
		protected void bindContent(View layout) {
			super.bindContent(layout);
			layout.findViewById(R.id.tv_yonghuxieyi).setOnClickListener(yongHuXieYiListener);
			layout.findViewById(R.id.tv_yinsizhengce).setOnClickListener(yinSiZhengCeListener);
		}
	}
}
