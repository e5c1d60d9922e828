/*
 * Serves rows from the caller's list, read on each call. getView inflates a row only when none is
 * recycled and keeps its title view in a ViewHolder.
 */
package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.MusicClassifyInfo;

import java.util.List;

/**
 * The user's local song lists (downloaded music), by display name. Item id = position.
 */
public class MusicClassifyAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Not copied; the caller must notify the adapter after changing it.
	 */
	private List<MusicClassifyInfo> data;

	public MusicClassifyAdapter(Context context, List<MusicClassifyInfo> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.musicclassify_item, parent, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MusicClassifyInfo info = data.get(position);
		// The shown title comes from getTitle given the current user's uid, so user info must be
		// present when rows are drawn.
		holder.tv_title.setText(info.getTitle(MyApplication.getInstance().getUserInfo().getUid()));
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_title;
	}
}
