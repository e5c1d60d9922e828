/*
 * Lists hearing test records in rows of R.layout.record_item with a numbered title, the time, each
 * ear's hearing result and each ear's tinnitus result. The hearing line always shows a dB score
 * and a description for each ear. A tinnitus line falls back to "正常" unless that ear has non-zero
 * measured data. Rows are recycled through a ViewHolder kept as the view tag.
 */
package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.HZandDBInfo;
import com.dalralio.musictherapy.model.Record;
import com.dalralio.musictherapy.utils.AppUtils;

import java.util.List;

public class RecordAdapter extends BaseAdapter {
    private Context context;
    private List<Record> list;

    public RecordAdapter(Context context, List<Record> list) {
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
        // getItem and getItemId return placeholders, so a Record is reached through the list and a
        // position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.record_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            mViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            mViewHolder.tv_results_tinnitus = (TextView) convertView.findViewById(R.id.tv_results_tinnitus);
            mViewHolder.tv_results_ear = (TextView) convertView.findViewById(R.id.tv_results_ear);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        Record info = list.get(position);
        mViewHolder.tv_title.setText("测听记录\t" + title_num(position + 1));
        AppUtils.setViewText(mViewHolder.tv_time, info.getTime(), "0000-00-00 00:00");

        // The cast to int drops any fraction, so a left score of 25.7 with description D reads
        // "25dB  D".
        String leftResult = (int) info.getLeftScore() + "dB  " + info.getLeftTestDescribe();
        String rightResult = (int) info.getRightScore() + "dB  " + info.getRightTestDescribe();
        mViewHolder.tv_results_ear.setText("左耳：" + leftResult + "\n右耳：" + rightResult);
        HZandDBInfo leftTinnInfo = info.getTinnitusLeftInfo();
        // leftResult is reused here: once the hearing line is set, it holds the tinnitus text,
        // which starts as normal.
        leftResult = "正常";
        // Tinnitus data is shown only when the info exists and both frequency and level are
        // non-zero. A zero in either, such as hz 4000 with db 0, still reads "正常".
        if (leftTinnInfo != null && leftTinnInfo.getHz() != 0 && leftTinnInfo.getDb() != 0) {
            leftResult = leftTinnInfo.getDbStr() + "  " + leftTinnInfo.getHzStr();
        }
        HZandDBInfo rightTinnInfo = info.getTinnitusRightInfo();
        rightResult = "正常";
        if (rightTinnInfo != null && rightTinnInfo.getHz() != 0 && rightTinnInfo.getDb() != 0) {
            rightResult = rightTinnInfo.getDbStr() + "  " + rightTinnInfo.getHzStr();
        }
        // Both ears share one text view, one ear per line, prefixed 左耳 and 右耳.
        mViewHolder.tv_results_tinnitus.setText("左耳：" + leftResult + "\n右耳：" + rightResult);
        return convertView;
    }

    /**
     * 将1位数变为01
     */
    private String title_num(int i) {
        // Values under 10 get a leading zero, so position 0 is titled "01". Values of 10 and above
        // print as they are.
        if (i < 10) {
            return "0" + i;
        } else {
            return String.valueOf(i);
        }
    }

    static class ViewHolder {
        TextView tv_time;
        TextView tv_results_ear;
        TextView tv_results_tinnitus;
        ImageView iv_img;
        TextView tv_title;
    }

}
