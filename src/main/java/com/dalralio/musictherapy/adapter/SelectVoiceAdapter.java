/*
 * Shows the built-in reminder sounds from a list of string maps, putting each map's "name" in the
 * row text and using its "checked" value to show or hide a tick. Only the exact string "true"
 * shows the tick; any other value, or a missing key, hides it. The adapter never reads the
 * "address" entry.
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

import java.util.ArrayList;
import java.util.Map;

/**
 * Built-in reminder sounds: each map holds "name", "address" and "checked" ("true"/"false"); the
 * checked one gets a tick.
 */
public class SelectVoiceAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list of maps, held as given; changing "checked" in a map updates that row on
	 * the next redraw.
	 */
	private ArrayList<Map<String, String>> data;

	public SelectVoiceAdapter(Context context, ArrayList<Map<String, String>> list) {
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
		// Each new row is inflated once, and its two views are cached in the holder tag for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.selectvoice_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_checked = (ImageView) convertView.findViewById(R.id.iv_checked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = data.get(position);
		// A missing "name" key gives null, which the TextView shows as empty text.
		holder.tv_name.setText(map.get("name"));
		// "true".equals(...) also copes with a null value; for example "TRUE" or "1" hides the
		// tick.
		holder.iv_checked.setVisibility("true".equals(map.get("checked")) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_name;
		ImageView iv_checked;
	}
}
