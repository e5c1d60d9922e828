package com.dalralio.musictherapy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 提示对话框: a title, a message and two buttons, built with CustomDialog.Builder.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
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

		/** Hides the cancel (negative) button, before or after create(). */
		public Builder hideCancelButton() {
			cancelHidden = true;
			if (frame != null) {
				frame.hideCancelButton();
			}
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			frame = new DialogFrame(context);
			frame.setTitle(title);
			tv_message = frame.messageView();
			tv_message.setText(message);
			frame.body.addView(tv_message);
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
