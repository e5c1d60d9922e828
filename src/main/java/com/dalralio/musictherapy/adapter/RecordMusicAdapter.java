package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.musictherapy.R;

import java.io.File;
import java.util.List;

/**
 * Saved recordings, shown as 音频1, 音频2 ... The chosen one (choose) has a tick; in edit mode
 * (isedit) each row has a delete button that removes the file and tells the screen through
 * RecordMusicCallback.update().
 */
public class RecordMusicAdapter extends BaseAdapter {
	/** Index of the chosen recording; static, as the reminder screen reads it for the name. */
	public static int choose = 0;
	/** Edit mode: rows show the delete button instead of the tick. */
	public static boolean isedit = false;

	private Context mContext;
	private List<File> data;
	private RecordMusicCallback callback;

	public interface RecordMusicCallback {
		void update();
	}

	public RecordMusicAdapter(Context context, List<File> list) {
		this.mContext = context;
		this.data = list;
		if (context instanceof RecordMusicCallback) {
			callback = (RecordMusicCallback) context;
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			float density = mContext.getResources().getDisplayMetrics().density;
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
			holder.tv_name = new TextView(mContext);
			holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.tv_name.setTextColor(Color.parseColor("#333333"));
			row.addView(holder.tv_name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			holder.iv_choose = new ImageView(mContext);
			holder.iv_choose.setImageResource(R.drawable.choice_tick);
			row.addView(holder.iv_choose, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.tv_delete = new TextView(mContext);
			holder.tv_delete.setText("删除");
			holder.tv_delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			holder.tv_delete.setTextColor(Color.RED);
			holder.tv_delete.setPadding((int) (12 * density), (int) (8 * density), 0, (int) (8 * density));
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
