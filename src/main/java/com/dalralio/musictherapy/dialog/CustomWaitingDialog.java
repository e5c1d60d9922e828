package com.dalralio.musictherapy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待对话框: a title over a 0-100 progress bar with its percentage, and two buttons, built with
 * CustomWaitingDialog.Builder. The screen drives the progress through the builder's setProgress.
 */
public class CustomWaitingDialog extends Dialog {

	public CustomWaitingDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private boolean cancelHidden = false;
		private boolean withProgressBar = false;
		private int progress = 0;

		private DialogFrame frame;
		private ProgressBar pb_progress;
		private TextView tv_progress;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/** The dialog gets the progress bar. */
		public Builder initFlikerProgressBar() {
			withProgressBar = true;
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

		/** Sets the progress (0-100); the bar and its percentage follow. */
		public void setProgress(int progress) {
			this.progress = Math.max(0, Math.min(progress, 100));
			if (pb_progress != null) {
				pb_progress.setProgress(this.progress);
				tv_progress.setText(this.progress + "%");
			}
		}

		public int getProgress() {
			return progress;
		}

		public CustomWaitingDialog create() {
			CustomWaitingDialog dialog = new CustomWaitingDialog(context);
			frame = new DialogFrame(context);
			frame.setTitle(title);
			if (withProgressBar) {
				pb_progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
				pb_progress.setMax(100);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, frame.dp(12));
				lp.topMargin = frame.dp(8);
				frame.body.addView(pb_progress, lp);

				tv_progress = new TextView(context);
				tv_progress.setTextColor(Color.parseColor("#666666"));
				tv_progress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tv_progress.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lpText.topMargin = frame.dp(6);
				frame.body.addView(tv_progress, lpText);
				setProgress(progress);
			}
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
