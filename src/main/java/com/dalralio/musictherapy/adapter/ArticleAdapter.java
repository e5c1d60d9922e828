/*
 * Binds rows from a list the caller owns and reads it live, so the caller must refill it and
 * notify. getView recycles rows through a ViewHolder kept in the view tag. For each item it picks
 * text and picture fields by the item's runtime type, hides an empty text line, and has xUtils
 * load the picture with a default image.
 */
package com.dalralio.musictherapy.adapter;

import Bean.ArticleVo_Entity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.Article;
import com.dalralio.musictherapy.utils.StringUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.List;

/**
 * Rows of the article lists: title, text and picture. It serves both the "发现" tab
 * (IndexArticleFragment, current API, ArticleVo_Entity) and the old ArticleFragment (model.Article,
 * which is an ArticleVo_Entity). type is the old list's kind: 1 articles, 2 promotions; the
 * current tab passes 1.
 */
public class ArticleAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's own list, read on each call; count and rows follow whatever it holds at that
     * moment.
     */
    private List<? extends ArticleVo_Entity> list;
    private int type;

    public ArticleAdapter(Context context, List<? extends ArticleVo_Entity> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder mViewHolder = null;
        // A new row is inflated only when none is recycled; its holder is stored as the tag for
        // later reuse.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.article_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            mViewHolder.tv_txt = (TextView) convertView.findViewById(R.id.tv_txt);
            mViewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        ArticleVo_Entity info = list.get(position);
        mViewHolder.tv_title.setText(StringUtils.getStringValueEx(info.getTitle()));
        // The old articles carry their text and picture as txt/img, the current ones as
        // description/image.
        String txt = info.getDescription();
        String img = info.getImage();
        // Article is a subtype of ArticleVo_Entity, so this runtime check is what routes old items
        // to txt/img.
        if (info instanceof Article) {
            txt = ((Article) info).getTxt();
            img = ((Article) info).getImg();
        }
        mViewHolder.tv_txt.setText(StringUtils.getStringValueEx(txt));
        // The text line is hidden when StringUtils.isNull reports the chosen text empty, and shown
        // otherwise, so a recycled row does not keep an earlier state.
        mViewHolder.tv_txt.setVisibility(StringUtils.isNull(txt) ? View.GONE : View.VISIBLE);
        // Built anew for every row: pictures are cropped to the centre, and ad_default is shown
        // while loading and on failure.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setCrop(true)
                .setLoadingDrawableId(R.drawable.ad_default)
                .setFailureDrawableId(R.drawable.ad_default)
                .build();
        // Binding to the recycled ImageView replaces whatever that row showed before.
        x.image().bind(mViewHolder.iv_img, img, imageOptions);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_title;
        TextView tv_txt;
        ImageView iv_img;
    }
}
