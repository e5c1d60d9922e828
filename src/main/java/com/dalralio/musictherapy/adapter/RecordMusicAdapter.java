package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.recordmusic_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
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
