package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
		if (convertView == null) {
			holder = new ViewHolder();
			float density = mContext.getResources().getDisplayMetrics().density;
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding((int) (16 * density), (int) (8 * density), (int) (16 * density), (int) (8 * density));
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			LinearLayout texts = new LinearLayout(mContext);
			texts.setOrientation(LinearLayout.VERTICAL);
			holder.tv_title = new TextView(mContext);
			holder.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.tv_title.setTextColor(Color.parseColor("#333333"));
			texts.addView(holder.tv_title);
			holder.tv_artist = new TextView(mContext);
			holder.tv_artist.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			holder.tv_artist.setTextColor(Color.parseColor("#939393"));
			texts.addView(holder.tv_artist);
			row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			holder.iv_selected = new ImageView(mContext);
			holder.iv_selected.setImageResource(R.drawable.choice_tick);
			row.addView(holder.iv_selected, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Localmusicmodel info = data.get(position);
		holder.tv_title.setText(info.Getlocaltitle());
		holder.tv_artist.setText(info.Getartist() == null ? "" : info.Getartist());
		holder.iv_selected.setVisibility(info.isSelected() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_title;
		TextView tv_artist;
		ImageView iv_selected;
	}
}
