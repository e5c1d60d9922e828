package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.activity.BigImgBrowse;
import com.dalralio.musictherapy.widget.ZoomImageView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Pages of the big-image browser: one ZoomImageView per image URL. Each page is kept in viewsMap
 * under its position ("" + position), where BigImgBrowse looks it up on a page change; the page at
 * the browser's currentItem becomes its touched view (currentZoomView). A page's mBitmap is set once its
 * picture has loaded.
 */
public class BigImgBrowseAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> imgUrlArr;
    private Map<String, View> viewsMap;

    public BigImgBrowseAdapter(Context context, ArrayList<String> imgUrlArr, Map<String, View> viewsMap) {
        this.context = context;
        this.imgUrlArr = imgUrlArr;
        this.viewsMap = viewsMap;
    }

    @Override
    public int getCount() {
        return imgUrlArr == null ? 0 : imgUrlArr.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ZoomImageView imageView = new ZoomImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setImageResource(R.drawable.loading_03);
        viewsMap.put("" + position, imageView);
        if (context instanceof BigImgBrowse && position == ((BigImgBrowse) context).currentItem) {
            ((BigImgBrowse) context).currentZoomView = imageView;
        }
        Glide.with(context).asBitmap().load(imgUrlArr.get(position)).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageView.mBitmap = resource;
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // Glide takes the bitmap back: the page must stop using it.
                imageView.mBitmap = null;
                imageView.setImageDrawable(placeholder);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
