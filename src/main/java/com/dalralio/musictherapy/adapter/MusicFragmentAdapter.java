/*
 * Shows local tracks as rows of R.layout.musiclist_item, each with its title and a now-playing
 * marker. The marker is visible only on the row whose id equals the string set through setnowplay.
 * An empty or null value marks no row.
 */
package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.Localmusicmodel;

import java.util.List;

public class MusicFragmentAdapter extends BaseAdapter {
	private Context mContext;
	private List<Localmusicmodel> data;
	/**
	 * Id of the playing track; empty means none. setnowplay does not redraw the list, so callers
	 * refresh the adapter to move the marker.
	 */
	private String nowplay="";
	public MusicFragmentAdapter(Context context, List<Localmusicmodel> list) {
		this.mContext = context;
		this.data = list;
	}
	public void setnowplay(String id){
		this.nowplay=id;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Localmusicmodel at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.musiclist_item, null);
			// 获取对象
			viewholder.music_names = ((TextView) convertView.findViewById(R.id.musicname));
			viewholder.nowplaying = convertView.findViewById(R.id.nowplaying);
			convertView.setTag(viewholder);// 设置缓存
		} else {
			// 读取缓存
			viewholder = (ViewHolder) convertView.getTag();
		}
		Localmusicmodel info = data.get(position);
		viewholder.music_names.setText(info.Getlocaltitle());
		if(nowplay!=null&&!nowplay.equals("")&&nowplay.equals(info.getId())){
			viewholder.nowplaying.setVisibility(viewholder.nowplaying.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the marker's space in the layout, so rows do not
			// change shape as the marker moves.
			viewholder.nowplaying.setVisibility(viewholder.nowplaying.INVISIBLE);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView music_names;
		public View nowplaying;


	}
}
