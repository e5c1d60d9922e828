package com.dalralio.musictherapy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dalralio.musictherapy.R;

/**
 * 提示对话框: a title, a message and two buttons (cancel on the left, confirm on the right), built
 * with CustomDialog.Builder. Each button calls its DialogInterface.OnClickListener with the dialog
 * and BUTTON_NEGATIVE / BUTTON_POSITIVE; a button given no listener just closes the dialog, and a
 * button given no text is not shown. CustomPrivacyDialog and CustomWaitingDialog build on this
 * Builder with their own layouts.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		protected Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private boolean cancelHidden = false;

		private TextView tv_message;
		private TextView btn_positive;
		private TextView btn_negative;
		private View line_buttons;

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

		/** Hides the cancel (left) button, before or after create(); confirm then takes the row. */
		public Builder hideCancelButton() {
			cancelHidden = true;
			if (btn_negative != null) {
				btn_negative.setVisibility(View.GONE);
				line_buttons.setVisibility(View.GONE);
			}
			return this;
		}

		public CustomDialog create() {
			return build(new CustomDialog(context), R.layout.dialog_custom);
		}

		/** The layout's own views between the title and the buttons: here the message. */
		protected void bindContent(View layout) {
			tv_message = (TextView) layout.findViewById(R.id.tv_tishi);
			tv_message.setText(message);
		}

		/** Puts the layout (title, bindContent, buttons) into the dialog. */
		protected <D extends Dialog> D build(final D dialog, int layoutId) {
			View layout = LayoutInflater.from(context).inflate(layoutId, null);
			TextView tv_title = (TextView) layout.findViewById(R.id.dialog_ensure_text_title);
			tv_title.setText(title);
			tv_title.setVisibility(title == null ? View.GONE : View.VISIBLE);
			bindContent(layout);
			btn_positive = (TextView) layout.findViewById(R.id.dialog_ensure_button_sure);
			btn_negative = (TextView) layout.findViewById(R.id.dialog_ensure_button_cancel);
			line_buttons = layout.findViewById(R.id.line_buttons);
			setButton(dialog, btn_positive, positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, btn_negative, negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			if (cancelHidden) {
				btn_negative.setVisibility(View.GONE);
			}
			line_buttons.setVisibility(btn_positive.getVisibility() == View.VISIBLE
					&& btn_negative.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

			// No window title, a clear window, 80% of the screen wide.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(layout);
			Window window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			return dialog;
		}

		private void setButton(final Dialog dialog, TextView button, String text,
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
