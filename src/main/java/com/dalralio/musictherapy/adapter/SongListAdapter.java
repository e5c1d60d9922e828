package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.musictherapy.model.Localmusicmodel;

import java.util.List;

/**
 * Online songs of a category to pick for download: title, artist and a tick on the selected
 * ones. Item id = position.
 */
public class SongListAdapter extends ChoiceAdapter<Localmusicmodel> {

	public SongListAdapter(Context context, List<Localmusicmodel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout texts = new LinearLayout(mContext);
			texts.setOrientation(LinearLayout.VERTICAL);
			holder.tv_title = ChoiceRow.title(mContext);
			texts.addView(holder.tv_title);
			holder.tv_artist = new TextView(mContext);
			holder.tv_artist.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			holder.tv_artist.setTextColor(Color.parseColor("#939393"));
			texts.addView(holder.tv_artist);
			holder.iv_selected = new ImageView(mContext);
			convertView = ChoiceRow.row(mContext, texts, holder.iv_selected, ChoiceRow.dp(mContext, 8),
					ViewGroup.LayoutParams.WRAP_CONTENT);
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
