package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Built-in reminder sounds: each map holds "name", "address" and "checked" ("true"/"false"); the
 * checked one gets a tick.
 */
public class SelectVoiceAdapter extends ChoiceAdapter<Map<String, String>> {

	public SelectVoiceAdapter(Context context, ArrayList<Map<String, String>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			holder.tv_name = ChoiceRow.title(mContext);
			holder.iv_checked = new ImageView(mContext);
			convertView = ChoiceRow.row(mContext, holder.tv_name, holder.iv_checked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = data.get(position);
		holder.tv_name.setText(map.get("name"));
		holder.iv_checked.setVisibility("true".equals(map.get("checked")) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_name;
		ImageView iv_checked;
	}
}
