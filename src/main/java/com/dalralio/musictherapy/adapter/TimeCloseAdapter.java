package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.musictherapy.model.TimeCloseModel;

import java.util.List;

/**
 * Sleep-timer choices: the label, with a tick on the selected one. Item id = position.
 */
public class TimeCloseAdapter extends ChoiceAdapter<TimeCloseModel> {

	public TimeCloseAdapter(Context context, List<TimeCloseModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			holder.tv_title = ChoiceRow.title(mContext);
			holder.iv_selected = new ImageView(mContext);
			convertView = ChoiceRow.row(mContext, holder.tv_title, holder.iv_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TimeCloseModel model = data.get(position);
		holder.tv_title.setText(model.getTitle());
		holder.iv_selected.setVisibility(model.isSelected() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_title;
		ImageView iv_selected;
	}
}
