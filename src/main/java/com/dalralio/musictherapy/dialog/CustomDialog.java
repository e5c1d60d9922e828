package com.dalralio.musictherapy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 提示对话框: a title, a message and two buttons, built with CustomDialog.Builder.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder extends DialogFrame.Builder<Builder> {
		private String message;

		private TextView tv_message;

		public Builder(Context context) {
			super(context);
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			tv_message = newFrame().addMessage(message);
			return finish(dialog);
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
