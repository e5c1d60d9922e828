/*
 * Shows the sleep-timer choices from TimeCloseModel objects as rows with a label and a tick. Which
 * rows are ticked comes only from each model's selected flag. The adapter does not limit it to
 * one, so if several flags are set, several rows show a tick.
 */
package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.TimeCloseModel;

import java.util.List;

/**
 * Sleep-timer choices: the label, with a tick on the selected one. Item id = position.
 */
public class TimeCloseAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list, held by reference and read on every call.
	 */
	private List<TimeCloseModel> data;

	public TimeCloseAdapter(Context context, List<TimeCloseModel> list) {
		this.mContext = context;
		this.data = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.timeclose_item, parent, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			// The layout id is iv_tick while the holder field is named iv_selected; both refer to
			// the same tick image.
			holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_tick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TimeCloseModel model = data.get(position);
		holder.tv_title.setText(model.getTitle());
		// Set on every bind because recycled rows keep the last visibility; INVISIBLE keeps the
		// label's position fixed.
		holder.iv_selected.setVisibility(model.isSelected() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_title;
		ImageView iv_selected;
	}
}
