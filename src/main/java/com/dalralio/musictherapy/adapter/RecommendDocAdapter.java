/*
 * Lists recommended doctors in rows of R.layout.recommenddoc_item with photo, name, hospital and
 * invitation code, and lets the user pick one. The code field holds the selected invitation code.
 * When it is empty, every row offers "选择"; otherwise only the matching row offers "取消" and the
 * other rows hide the button. A tap changes code and reports it through the RecommendDocCallBack
 * taken from the context. The adapter does not redraw itself, so a new selection, or a list
 * swapped in through setList, shows on the next refresh.
 */
package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.RecommendDoc;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecommendDocAdapter extends BaseAdapter {
    private Context context;
    private List<RecommendDoc> list;
    /**
     * Selected invitation code, where the empty string means no doctor is chosen. It must not be
     * null, because getView calls equals on it.
     */
    private String code;
    private RecommendDocCallBack callBack;
    private DisplayImageOptions options;

    public List<RecommendDoc> getList() {
        return list;
    }

    public void setList(List<RecommendDoc> list) {
        this.list = list;
    }

    public RecommendDocAdapter(Context context, List<RecommendDoc> list, String code) {
        this.context = context;
        this.list = list;
        this.code = code;
        // The context must implement RecommendDocCallBack, or this cast throws ClassCastException.
        callBack = (RecommendDocCallBack) context;
        // Built once here and reused for every row's photo, with doctor_head as the default image.
        options = ImageLoadUtils.getDefaultOptions(R.drawable.doctor_head);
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
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.recommenddoc_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            mViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            mViewHolder.tv_hos = (TextView) convertView.findViewById(R.id.tv_hos);
            mViewHolder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
            mViewHolder.tv_choose = (TextView) convertView.findViewById(R.id.tv_choose);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        RecommendDoc doc = list.get(position);
        mViewHolder.tv_name.setText(doc.getDoc_name());
        mViewHolder.tv_hos.setText(doc.getHospital());
        mViewHolder.tv_code.setText("邀请号：" + doc.getCode());
        // Measuring with UNSPECIFIED specs gives the photo view its natural size before layout, so
        // the requested image URL can carry that width and height.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mViewHolder.iv_head.measure(w, h);
        int height = mViewHolder.iv_head.getMeasuredHeight();
        int width = mViewHolder.iv_head.getMeasuredWidth();
        String img_url = doc.getImg();
        AppUtils.printLog_d("aaa", img_url + "-----img_url");
        // The measured width and height, together with the constant 2, go to ImageLoadUtils to
        // build the URL. ImageLoader then loads that URL into iv_head with the shared options.
        ImageLoader.getInstance().displayImage(ImageLoadUtils.getImageCacheUrlString(img_url, width, height, 2), mViewHolder.iv_head, options);
        AppUtils.printLog_d("aaa", code + "-0----------code");
        if (code.equals("")) {
            mViewHolder.tv_choose.setVisibility(View.VISIBLE);
            mViewHolder.tv_choose.setText("选择");
            // The position is stored on the button and read back at click time, so the handler
            // does not capture it.
            mViewHolder.tv_choose.setTag(position);
            mViewHolder.tv_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int num = (Integer) view.getTag();
                    RecommendDoc doc = list.get(num);
                    // Storing the chosen code here means that, once the list is refreshed, later
                    // binds show the "取消" button only on this doctor's row.
                    code = doc.getCode();
                    callBack.update(code);
                }
            });
        } else {
            // Hidden by default, because a recycled row may still show a button from an earlier
            // bind. Only the selected doctor's row shows it again.
            mViewHolder.tv_choose.setVisibility(View.INVISIBLE);
            String docCode = doc.getCode();
            if (docCode.equals(code)) {
                mViewHolder.tv_choose.setVisibility(View.VISIBLE);
                mViewHolder.tv_choose.setText("取消");
                mViewHolder.tv_choose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resetting code to empty makes every row show "选择" again on the next
                        // bind.
                        code = "";
                        callBack.update(code);
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * 将1位数变为01
     */
    private String title_num(int i) {
        if (i < 10) {
            return "0" + i;
        } else {
            return String.valueOf(i);
        }
    }

    static class ViewHolder {
        ImageView iv_head;
        TextView tv_name;
        TextView tv_hos;
        TextView tv_code;
        TextView tv_choose;
    }

    public interface RecommendDocCallBack {
        void update(String code);
    }

}
