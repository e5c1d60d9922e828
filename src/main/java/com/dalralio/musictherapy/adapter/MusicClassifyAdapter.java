package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.model.MusicClassifyInfo;

import java.util.List;

/**
 * The user's local song lists (downloaded music), by display name. Item id = position.
 */
public class MusicClassifyAdapter extends BaseAdapter {
	private Context mContext;
	private List<MusicClassifyInfo> data;

	public MusicClassifyAdapter(Context context, List<MusicClassifyInfo> list) {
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
		TextView tv_title;
		if (convertView == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			tv_title = new TextView(mContext);
			tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv_title.setTextColor(Color.parseColor("#333333"));
			tv_title.setGravity(Gravity.CENTER_VERTICAL);
			tv_title.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
			tv_title.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
			convertView = tv_title;
		} else {
			tv_title = (TextView) convertView;
		}
		MusicClassifyInfo info = data.get(position);
		tv_title.setText(info.getTitle(MyApplication.getInstance().getUserInfo().getUid()));
		return convertView;
	}
}
