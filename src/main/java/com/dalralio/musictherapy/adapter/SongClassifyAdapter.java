/*
 * Lists online song categories from SongClassifyInfo objects: one row each, with the title and an
 * optional divider line below it. Row views are found once per inflated row and reused through the
 * ViewHolder tag.
 */
package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.SongClassifyInfo;

import java.util.List;

/**
 * Online song categories: the title, with a divider under the rows marked show_line. Item id =
 * position.
 */
public class SongClassifyAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list, read on every getCount and getView call.
	 */
	private List<SongClassifyInfo> data;

	public SongClassifyAdapter(Context context, List<SongClassifyInfo> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.songclassify_item, parent, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			// Kept as a plain View with no cast, because only its visibility is changed.
			holder.show_line = convertView.findViewById(R.id.show_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SongClassifyInfo info = data.get(position);
		holder.tv_title.setText(info.getTitle());
		// GONE, unlike INVISIBLE, removes the divider's height, so a row without it has no gap.
		// Both branches set visibility because a recycled row may still show the previous row's
		// divider.
		holder.show_line.setVisibility(info.isShow_line() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_title;
		View show_line;
	}
}
