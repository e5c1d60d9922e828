/*
 * Binds a list of MusicVo_Entity rows to the pop_musiclist_item layout, showing each name and
 * highlighting the row whose name equals the current nowplay value. setnowplay only stores the
 * name, so visible rows change only when they are bound again, for example after
 * notifyDataSetChanged. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.dalralio.musictherapy.adapter;

import Bean.MusicVo_Entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.musictherapy.R;

import java.util.List;

public class PopMusicAdapter extends BaseAdapter {

	private Context mContext;
	private List<MusicVo_Entity> data;
	/**
	 * Name of the playing track, matched by exact string equality against each entity's name;
	 * empty or null highlights no row, and two tracks with the same name would both be
	 * highlighted.
	 */
	private String nowplay = "";

	public PopMusicAdapter(Context mContext, List<MusicVo_Entity> data) {
		this.mContext = mContext;
		this.data = data;
	}

	public void setnowplay(String mname) {
		nowplay = mname;
	}

	@Override
	public int getCount() {
		// The count follows the list passed to the constructor, which is held by reference, so
		// changes the caller makes to that list show up here.
		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Only a fresh row is inflated and searched for its child views; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.pop_musiclist_item, null);
			holder.nowplaying = (ImageView) convertView.findViewById(R.id.nowplaying);
			holder.music_names = (TextView) convertView.findViewById(R.id.musicname);
			holder.nowplaying = (ImageView) convertView.findViewById(R.id.nowplaying);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MusicVo_Entity modle = data.get(position);
		holder.music_names.setText(modle.getName());

		// Every branch sets both visibility and colour because a recycled row keeps the state of
		// the item it showed before. Example: nowplay is "A", so the row for "A" gets the
		// indicator and blue2 text, and a row reused from "A" to show "B" goes back to an
		// invisible indicator and white text.
		if (nowplay != null && !nowplay.equals("")) {
			if (nowplay.equals(modle.getName())) {
				holder.nowplaying.setVisibility(View.VISIBLE);
				holder.music_names.setTextColor(mContext.getResources().getColor(R.color.blue2));
			} else {
				holder.nowplaying.setVisibility(View.INVISIBLE);
				holder.music_names.setTextColor(mContext.getResources().getColor(R.color.white));
			}
		} else {
			holder.nowplaying.setVisibility(View.INVISIBLE);
			holder.music_names.setTextColor(mContext.getResources().getColor(R.color.white));
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView music_names = null;
		public ImageView nowplaying = null;
	}

}
