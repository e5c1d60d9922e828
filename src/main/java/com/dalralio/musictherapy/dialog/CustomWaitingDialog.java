package com.dalralio.musictherapy.dialog;

import android.app.Dialog;
import android.content.Context;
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

	public static class Builder extends DialogFrame.Builder<Builder> {
		private boolean withProgressBar = false;
		private int progress = 0;

		private ProgressBar pb_progress;
		private TextView tv_progress;

		public Builder(Context context) {
			super(context);
		}

		/** The dialog gets the progress bar. */
		public Builder initFlikerProgressBar() {
			withProgressBar = true;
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
			newFrame();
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
			return finish(dialog);
		}
	}
}
