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

import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.MusicClassifyInfo;

import java.util.List;

/**
 * Local song lists to download into: the list's display name, with a tick on the selected one.
 * Item id = position.
 */
public class SelectClassifyAdapter extends BaseAdapter {
	private Context mContext;
	private List<MusicClassifyInfo> data;

	public SelectClassifyAdapter(Context context, List<MusicClassifyInfo> list) {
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
			row.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
			holder.tv_title = new TextView(mContext);
			holder.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.tv_title.setTextColor(Color.parseColor("#333333"));
			row.addView(holder.tv_title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			holder.iv_selected = new ImageView(mContext);
			holder.iv_selected.setImageResource(R.drawable.choice_tick);
			row.addView(holder.iv_selected, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MusicClassifyInfo info = data.get(position);
		holder.tv_title.setText(info.getTitle(MyApplication.getInstance().getUserInfo().getUid()));
		holder.iv_selected.setVisibility(info.isSelected() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_title;
		ImageView iv_selected;
	}
}
