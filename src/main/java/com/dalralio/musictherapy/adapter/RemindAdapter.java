/*
 * Shows each RemindModel as a list row with a weekday and an HH:mm time taken from its millisecond
 * timestamp, plus its reminder text after a prefix from a string resource. Each row's delete icon
 * reports the row index to the RemindItemCallback, which does the removal; the adapter never
 * changes its own list. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.callback.RemindItemCallback;
import com.dalralio.musictherapy.model.RemindModel;
import com.dalralio.musictherapy.utils.DateTimeUtil;
import com.dalralio.musictherapy.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class RemindAdapter extends BaseAdapter {
	private Context context;
	private List<RemindModel> data;
	private RemindItemCallback callback;

	public RemindAdapter(Context context, List<RemindModel> data, RemindItemCallback callback) {
		this.context = context;
		this.data = data;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// Reads the caller's list directly, so the caller must redraw the list after removing a
		// reminder in deleteRemind.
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
	public View getView(final int index, View v, ViewGroup parent) {
		ViewHolder holder = null;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.remind_lv_item, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
			holder.tv_week = (TextView) v.findViewById(R.id.tv_week);
			holder.tv_remindstr = (TextView) v.findViewById(R.id.tv_remindstr);
			holder.btn_delete = (ImageView) v.findViewById(R.id.btn_delete);
			holder.view_content = (LinearLayout) v.findViewById(R.id.view_content);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		RemindModel modle = data.get(index);
		// getLongTime is taken as milliseconds since the epoch, the unit the Date constructor
		// expects.
		Date time = new Date(modle.getLongTime());
		String strDate = DateTimeUtil.GetDateStr(time, "yy/MM/dd");
		String weekdays = DateTimeUtil.getWeekStr(time);
		String strTime = DateTimeUtil.GetDateStr(time, "HH:mm");

		StringUtils.setViewText(holder.tv_week, weekdays, "");
		StringUtils.setViewText(holder.tv_time, strTime, "");
		holder.tv_remindstr.setText(context.getString(R.string.remindstr_tip) + modle.getRemindContent());

		// A new listener is attached on every bind, so a recycled row reports the index it shows
		// now and not that of its previous item; index is final so the anonymous class can capture
		// it.
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.deleteRemind(index);
			}
		});
		return v;
	}

	/**
	 * Static, so the holder keeps no reference to the adapter.
	 */
	private static final class ViewHolder {
		TextView tv_week;
		TextView tv_time;
		TextView tv_remindstr;
		LinearLayout view_content;
		ImageView btn_delete;
	}
}
