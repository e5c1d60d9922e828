package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.model.MusicClassifyInfo;

import java.util.List;

/**
 * The user's local song lists (downloaded music), by display name. Item id = position.
 */
public class MusicClassifyAdapter extends ChoiceAdapter<MusicClassifyInfo> {

	public MusicClassifyAdapter(Context context, List<MusicClassifyInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_title;
		if (convertView == null) {
			tv_title = ChoiceRow.titleLine(mContext);
			tv_title.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChoiceRow.dp(mContext, 50)));
			convertView = tv_title;
		} else {
			tv_title = (TextView) convertView;
		}
		MusicClassifyInfo info = data.get(position);
		tv_title.setText(info.getTitle(MyApplication.getInstance().getUserInfo().getUid()));
		return convertView;
	}
}
