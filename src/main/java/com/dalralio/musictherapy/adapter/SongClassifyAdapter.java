package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.musictherapy.model.SongClassifyInfo;

import java.util.List;

/**
 * Online song categories: the title, with a divider under the rows marked show_line. Item id =
 * position.
 */
public class SongClassifyAdapter extends BaseAdapter {
	private Context mContext;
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
			holder = new ViewHolder();
			float density = mContext.getResources().getDisplayMetrics().density;
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.tv_title = new TextView(mContext);
			holder.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.tv_title.setTextColor(Color.parseColor("#333333"));
			holder.tv_title.setGravity(Gravity.CENTER_VERTICAL);
			holder.tv_title.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
			row.addView(holder.tv_title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
			holder.show_line = new View(mContext);
			holder.show_line.setBackgroundColor(Color.parseColor("#DDDDDD"));
			row.addView(holder.show_line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (8 * density)));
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
