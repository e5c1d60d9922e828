package com.dalralio.musictherapy.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalralio.musictherapy.R;

/**
 * 等待对话框: a title over a 0-100 progress bar with its percentage, and two buttons (cancel on
 * the left, confirm on the right), built with CustomWaitingDialog.Builder (CustomDialog's
 * buttons). The screen drives the progress through the builder's setProgress.
 */
public class CustomWaitingDialog extends CustomDialog {

	public CustomWaitingDialog(Context context) {
		super(context);
	}

	public static class Builder extends CustomDialog.Builder {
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

		@Override
		public CustomWaitingDialog create() {
			return build(new CustomWaitingDialog(context), R.layout.dialog_waiting);
		}

		/** No message: the progress bar and its percentage, when asked for. */
		@Override
		protected void bindContent(View layout) {
			if (withProgressBar) {
				pb_progress = (ProgressBar) layout.findViewById(R.id.load_progress);
				pb_progress.setVisibility(View.VISIBLE);
				tv_progress = (TextView) layout.findViewById(R.id.tv_progress);
				tv_progress.setVisibility(View.VISIBLE);
				setProgress(progress);
			}
		}
	}
}
