/*
 * Renders purchasable FunBuying items in rows of R.layout.recharge_item with title, price and any
 * gifted points. When a real price is set and differs from the listed price, the listed price is
 * shown struck through beside the current one; otherwise a single price line is shown. Rows are
 * recycled, so each text and visibility that depends on the item is set again on every bind.
 */
package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.FunBuying;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class RechargeAdapter extends BaseAdapter {
    private Context context;
    private List<FunBuying> list;

    public RechargeAdapter(Context context, List<FunBuying> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        RechargeAdapter.ViewHolder mViewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.recharge_item, null);
            mViewHolder = new RechargeAdapter.ViewHolder();
            mViewHolder.tv_cash = (TextView) convertView.findViewById(R.id.tv_cash);
            mViewHolder.tv_jifen = (TextView) convertView.findViewById(R.id.tv_jifun);
            mViewHolder.tv_give = (TextView) convertView.findViewById(R.id.tv_give);
            mViewHolder.tv_rel_cash = (TextView) convertView.findViewById(R.id.tv_rel_cash);
            // AutoUtils scales the inflated row's dimensions for the screen. It runs only on
            // inflation, so a recycled row is not scaled again.
            AutoUtils.autoSize(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (RechargeAdapter.ViewHolder) convertView.getTag();
        }
        FunBuying funBuying = list.get(position);
        mViewHolder.tv_jifen.setText("治疗耳机");
        mViewHolder.tv_jifen.setText(funBuying.getTitle());
        // Cleared first so that a recycled row keeps no gift text when this item gives no points.
        mViewHolder.tv_give.setText("");
        // The ".00" text is stripped before the comparison. A price of "99.00" with a real price
        // of "99" counts as equal and shows one line, "价格:99". A price of "129.00" against "99"
        // shows "原价:129.00" struck through and "现价:99". The replace call removes every ".00"
        // occurrence, not only a trailing one.
        if (!TextUtils.isEmpty(funBuying.getRel_price()) && !funBuying.getPrice().replace(".00", "").equals(funBuying.getRel_price())) {
            mViewHolder.tv_cash.setText("原价:" + funBuying.getPrice());
            // setFlags replaces all paint flags, so anti-aliasing is set again together with the
            // strike-through.
            mViewHolder.tv_cash.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            mViewHolder.tv_rel_cash.setText("现价:" + funBuying.getRel_price());
            mViewHolder.tv_cash.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.tv_cash.setVisibility(View.GONE);
            mViewHolder.tv_rel_cash.setText("价格:" + funBuying.getRel_price());
        }

        // The gifted points must be an integer string, since a non-numeric value makes
        // Integer.valueOf throw NumberFormatException. A value of zero or below leaves the gift
        // text empty.
        int num = Integer.valueOf(funBuying.getGiven_integral());
        if (num > 0) {
            mViewHolder.tv_give.setText("赠送" + funBuying.getGiven_integral());
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tv_rel_cash;
        TextView tv_jifen;
        TextView tv_cash;
        TextView tv_give;

        ImageView iv_img;
    }
}
