/*
 * Lists purchasable packages, one row per CureInfo, showing a 1-based number, the VIP days, the
 * points cost and the title. Row views are reused through a ViewHolder kept as the view's tag. The
 * constructor casts its context to BuyCureCallBack and stores it for the host dialogs.
 */
package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.CureInfo;

import java.util.List;

public class BuyCureAdapter extends BaseAdapter {
	private List<CureInfo> data;
	private Context mContext;
    private BuyCureCallBack callBack;
	public BuyCureAdapter(Context c, List<CureInfo> list) {
		this.mContext = c;
		this.data = list;
		// The context must implement BuyCureCallBack, or construction throws ClassCastException.
		callBack = (BuyCureCallBack) c;
	}

	public interface BuyCureCallBack {
		void showBuyDailog_callback(String del, int day, int financial);
		void showRechargeDailog_callback(int myintegral, int sumintegral);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the CureInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.buy_cure_item, null);
			mViewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			mViewHolder.tv_cure_day = (TextView) convertView.findViewById(R.id.tv_cure_day);
			mViewHolder.tv_cure_fund = (TextView) convertView.findViewById(R.id.tv_cure_fund);
			mViewHolder.tv_taocan_name = (TextView) convertView.findViewById(R.id.tv_taocan_name);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		final CureInfo info = data.get(position);
		// Numbers rows from 1, so position 0 shows "1".
		mViewHolder.tv_title.setText("" + (position + 1));
		// For example, a limit time of 30 shows "VIP30天".
		mViewHolder.tv_cure_day.setText("VIP" + info.getLimittime() +"天");
		mViewHolder.tv_cure_fund.setText(info.getIntegral() +"积分");
		mViewHolder.tv_taocan_name.setText("" + info.getTitle());

		return convertView;
	}

	public class ViewHolder {
		public TextView tv_title;
		public TextView tv_cure_day;
		public TextView tv_cure_fund;
		public TextView tv_taocan_name;
	}
}
