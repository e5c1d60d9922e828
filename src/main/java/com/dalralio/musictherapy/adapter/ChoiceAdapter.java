package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The base of the pick lists' adapters (rows built with ChoiceRow): a row per element of data,
 * in order; item id = position.
 */
abstract class ChoiceAdapter<T> extends BaseAdapter {
	final Context mContext;
	final List<T> data;

	ChoiceAdapter(Context context, List<T> list) {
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
}
