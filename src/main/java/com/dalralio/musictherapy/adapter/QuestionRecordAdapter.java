/*
 * Lists questionnaire test records in rows of R.layout.questionrecord_item, each with a numbered
 * title, the record time and two scores. Rows are recycled through a ViewHolder kept as the view
 * tag. The number in the title comes from the row's position, not from any field of the record, so
 * list order decides what is shown.
 */
package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.QuestionTestRecord;
import com.dalralio.musictherapy.utils.AppUtils;

import java.util.List;

public class QuestionRecordAdapter extends BaseAdapter {
    private Context context;
    private List<QuestionTestRecord> list;

    public QuestionRecordAdapter(Context context, List<QuestionTestRecord> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId return fixed placeholders, so callers that need a record read it
        // from their own list by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.questionrecord_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            mViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            mViewHolder.tv_results_tinnitus = (TextView) convertView.findViewById(R.id.tv_results_tinnitus);
            mViewHolder.tv_results_ear = (TextView) convertView.findViewById(R.id.tv_results_ear);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        QuestionTestRecord info = list.get(position);
        // Numbers count from 1 and are zero-padded by title_num: position 0 shows "01" and
        // position 11 shows "12".
        mViewHolder.tv_title.setText("测听记录\t" + title_num(position + 1));
        // The third argument is a placeholder time string handed to AppUtils.setViewText along
        // with the record's time.
        AppUtils.setViewText(mViewHolder.tv_time, info.getTime(), "0000-00-00 00:00");
        // Score1 is labelled as the questionnaire score and score2 as the self-assessment. Each
        // goes on its own line, followed by the 分 unit.
        mViewHolder.tv_results_ear.setText("问卷得分：" + info.getScore1() + "分" + "\n自我评估：" + info.getScore2() + "分");
        return convertView;
    }

    /**
     * 将1位数变为01
     */
    private String title_num(int i) {
        // Values below 10 get a leading zero, so 7 becomes "07". Values of 10 and above are
        // returned as they are, such as "10" or "123".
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
