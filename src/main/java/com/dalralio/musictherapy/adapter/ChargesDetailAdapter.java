/*
 * Lists money records using one of two row layouts, chosen by the type fixed at construction. Type
 * 1 shows recharge or spend entries with a name and an add or minus icon. Type 2 shows
 * transactions with time, detail and a subtract icon in a different colour. Because the type never
 * changes, every recycled row already has the right layout.
 */
package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.ChargesDetail;

import java.util.List;

/**
 * 金钱明细的adpter
 * 
 */
public class ChargesDetailAdapter extends BaseAdapter {
	private Context context;
	private List<ChargesDetail> list;
	/**
	 * Must be 1 or 2: only these values inflate a row layout in getView.
	 */
	private int type;

	public ChargesDetailAdapter(Context context, List<ChargesDetail> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// The list does not expose its records through getItem or getItemId.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			if(type == 1){
				convertView = View.inflate(context, R.layout.chargesdetail_item1, null);
				mViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				mViewHolder.tv_addcash = (TextView)convertView.findViewById(R.id.tv_add);
			}
			if(type == 2){
				convertView = View.inflate(context, R.layout.chargesdetail_item, null);
			}
			// These three ids are looked up in both layouts. tv_name and tv_addcash exist only for
			// type 1.
			mViewHolder.tv_item1 = (TextView)convertView.findViewById(R.id.tv_item1);
			mViewHolder.tv_item2 = (TextView)convertView.findViewById(R.id.tv_item2);
			mViewHolder.tv_num = (TextView)convertView.findViewById(R.id.tv_num);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		ChargesDetail mChargesDetail = list.get(position);
		
		if(type == 1){
			mViewHolder.tv_item2.setText(mChargesDetail.getTime()); //充值时间
			Drawable drawable;
			// 充值的
			if (mChargesDetail.getType().equals("1")) {
				// Record type "1" is a recharge, and getType() must not be null here. The add-cash
				// text and the result are filled in but then hidden, so only the name, time and
				// amount show.
				mViewHolder.tv_name.setText(mChargesDetail.getName());
				mViewHolder.tv_addcash.setText("充值了"+mChargesDetail.getAdd_cash()+"元");
				mViewHolder.tv_item1.setText(mChargesDetail.getDetail_result());
				mViewHolder.tv_name.setVisibility(View.VISIBLE);
				mViewHolder.tv_addcash.setVisibility(View.GONE);
				mViewHolder.tv_item1.setVisibility(View.GONE);
				drawable = context.getResources().getDrawable(R.drawable.money_add);
				if(drawable!=null){
					// setCompoundDrawables draws a drawable at its own bounds, so without these
					// bounds the icon would have zero size.
					drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
					mViewHolder.tv_num.setCompoundDrawables(drawable, null, null, null);
				}
				mViewHolder.tv_num.setTextColor(Color.parseColor("#00B7F3"));
				mViewHolder.tv_num.setText(mChargesDetail.getCash_num());
			} else {
				// Any record type other than "1" counts as spending: the result text goes in the
				// name field and the minus icon is shown.
				mViewHolder.tv_name.setText(mChargesDetail.getDetail_result());
				mViewHolder.tv_addcash.setVisibility(View.GONE);
				mViewHolder.tv_item1.setVisibility(View.GONE);
				drawable = context.getResources().getDrawable(R.drawable.mingxi_jianhao);
				if(drawable!=null){
					drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
					mViewHolder.tv_num.setCompoundDrawables(drawable, null, null, null);
				}
				mViewHolder.tv_num.setTextColor(Color.parseColor("#00B7F3"));
				mViewHolder.tv_num.setText(mChargesDetail.getCash_num());
			}
			
		}else{
			//交易时间
			mViewHolder.tv_item1.setText(mChargesDetail.getTime());
			//交易详情
			mViewHolder.tv_item2.setText(mChargesDetail.getDetail_result());
			// Every type 2 row uses the subtract icon in red, whatever the record's own type.
			Drawable drawable = context.getResources().getDrawable(R.drawable.money_subtract);
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			mViewHolder.tv_num.setCompoundDrawables(drawable, null, null, null);
			mViewHolder.tv_num.setTextColor(Color.parseColor("#FF7B69"));
			mViewHolder.tv_num.setText(mChargesDetail.getCash_num());
		}
		
		
		return convertView;
	}

	/**
	 * Pads one-digit values to two characters: 7 gives "07", while 12 stays "12".
	 */
	private String title_num(int i) {
		if (i < 10) {
			return "0" + i;
		} else {
			return String.valueOf(i);
		}
	}

	static class ViewHolder {
		ImageView iv_img;
		TextView tv_item1;
		TextView tv_item2;
		TextView tv_name;
		TextView tv_addcash;
		TextView tv_num;
	}
}
