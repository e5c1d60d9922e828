package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.musictherapy.model.SongClassifyInfo;

import java.util.List;

/**
 * Online song categories: the title, with a divider under the rows marked show_line. Item id =
 * position.
 */
public class SongClassifyAdapter extends ChoiceAdapter<SongClassifyInfo> {

	public SongClassifyAdapter(Context context, List<SongClassifyInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.tv_title = ChoiceRow.titleLine(mContext);
			row.addView(holder.tv_title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChoiceRow.dp(mContext, 50)));
			holder.show_line = new View(mContext);
			holder.show_line.setBackgroundColor(Color.parseColor("#DDDDDD"));
			row.addView(holder.show_line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChoiceRow.dp(mContext, 8)));
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SongClassifyInfo info = data.get(position);
		holder.tv_title.setText(info.getTitle());
		holder.show_line.setVisibility(info.isShow_line() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_title;
		View show_line;
	}
}
