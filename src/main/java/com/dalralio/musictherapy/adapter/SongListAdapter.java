/*
 * Binds the songs of one online category to rows showing the title, the artist and a tick for
 * chosen songs. The selection lives in each Localmusicmodel's selected flag. This adapter only
 * reads it, so whatever toggles it must redraw the list from the same objects.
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
import com.dalralio.musictherapy.model.Localmusicmodel;

import java.util.List;

/**
 * Online songs of a category to pick for download: title, artist and a tick on the selected
 * ones. Item id = position.
 */
public class SongListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list, not a copy, read on every call.
	 */
	private List<Localmusicmodel> data;

	public SongListAdapter(Context context, List<Localmusicmodel> list) {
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
		// A row is inflated only when none is offered for reuse. Its three views go into the
		// holder tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.songlist_item, parent, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_artist = (TextView) convertView.findViewById(R.id.tv_artist);
			holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Localmusicmodel info = data.get(position);
		holder.tv_title.setText(info.Getlocaltitle());
		// A null artist is shown as empty text.
		holder.tv_artist.setText(info.Getartist() == null ? "" : info.Getartist());
		// INVISIBLE keeps the tick's width, so title and artist stay aligned whether or not a song
		// is chosen.
		holder.iv_selected.setVisibility(info.isSelected() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_title;
		TextView tv_artist;
		ImageView iv_selected;
	}
}
