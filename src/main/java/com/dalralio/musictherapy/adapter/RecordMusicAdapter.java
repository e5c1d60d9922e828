package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Saved recordings, shown as 音频1, 音频2 ... The chosen one (choose) has a tick; in edit mode
 * (isedit) each row has a delete button that removes the file and tells the screen through
 * RecordMusicCallback.update().
 */
public class RecordMusicAdapter extends ChoiceAdapter<File> {
	/** Index of the chosen recording; static, as the reminder screen reads it for the name. */
	public static int choose = 0;
	/** Edit mode: rows show the delete button instead of the tick. */
	public static boolean isedit = false;

	private RecordMusicCallback callback;

	public interface RecordMusicCallback {
		void update();
	}

	public RecordMusicAdapter(Context context, List<File> list) {
		super(context, list);
		if (context instanceof RecordMusicCallback) {
			callback = (RecordMusicCallback) context;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			holder.tv_name = ChoiceRow.title(mContext);
			holder.iv_choose = new ImageView(mContext);
			LinearLayout row = ChoiceRow.row(mContext, holder.tv_name, holder.iv_choose);
			holder.tv_delete = new TextView(mContext);
			holder.tv_delete.setText("删除");
			holder.tv_delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			holder.tv_delete.setTextColor(Color.RED);
			holder.tv_delete.setPadding(ChoiceRow.dp(mContext, 12), ChoiceRow.dp(mContext, 8), 0, ChoiceRow.dp(mContext, 8));
			row.addView(holder.tv_delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText("音频" + (position + 1));
		if (isedit) {
			holder.iv_choose.setVisibility(View.GONE);
			holder.tv_delete.setVisibility(View.VISIBLE);
		} else {
			holder.iv_choose.setVisibility(position == choose ? View.VISIBLE : View.INVISIBLE);
			holder.tv_delete.setVisibility(View.GONE);
		}
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete(position);
			}
		});
		return convertView;
	}

	/**
	 * Deletes the recording at position; the choice stays on the same recording, or moves to the
	 * first when the chosen one went.
	 */
	private void delete(int position) {
		if (position < 0 || position >= data.size()) {
			return;
		}
		File file = data.get(position);
		if (file.exists()) {
			file.delete();
		}
		data.remove(position);
		if (position < choose) {
			choose--;
		} else if (position == choose || choose >= data.size()) {
			choose = 0;
		}
		if (callback != null) {
			callback.update();
		} else {
			notifyDataSetChanged();
		}
	}

	private static class ViewHolder {
		TextView tv_name;
		ImageView iv_choose;
		TextView tv_delete;
	}
}
