/*
 * Helpers for network images that use two libraries. xDisplay binds a URL straight into an
 * ImageView with xUtils. The getDefaultOptions methods build Universal-Image-Loader options from
 * one shared builder, and the rounded variant adds a displayer. getImageCacheUrlString hands every
 * URL back as it is.
 */
package com.dalralio.musictherapy.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 网络图片加载：Universal-Image-Loader 的显示选项，xUtils 的图片绑定。
 */
public class ImageLoadUtils {

    /**
     * 取指定尺寸图片的地址。服务器只提供原图，所以返回原地址（w、h、type不改变地址）。
     */
    public static String getImageCacheUrlString(String url, int w, int h, int type) {
        return url;
    }

    /**
     * 用xUtils把url的图片显示到imageView，w、h、radius单位为dp（裁剪为w×h，圆角radius）。
     */
    public static void xDisplay(ImageView imageView, String url, int w, int h, int radius) {
        // Sizes and radius are converted from dp with xUtils' own DensityUtil; cropping plus
        // CENTER_CROP fills the w×h box and trims whatever overflows it.
        ImageOptions options = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(w), DensityUtil.dip2px(h))
                .setRadius(DensityUtil.dip2px(radius))
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        x.image().bind(imageView, url, options);
    }

    /**
     * 默认显示选项：加载中、空地址、失败都显示drawableRes，内存与磁盘缓存。
     */
    public static DisplayImageOptions getDefaultOptions(int drawableRes) {
        return defaultBuilder(drawableRes).build();
    }

    /**
     * 同getDefaultOptions，图片显示为圆角radius（像素）。
     */
    public static DisplayImageOptions getDefaultOptions_rounder(int radius, int drawableRes) {
        // Unlike xDisplay, this radius is passed on unconverted, so callers give pixels.
        return defaultBuilder(drawableRes)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
    }

    /**
     * Shared by both getDefaultOptions variants so they differ only in the displayer. RGB_565
     * stores 2 bytes per pixel instead of 4 and has no alpha channel. considerExifParams lets the
     * loader follow the photo's EXIF orientation.
     */
    private static DisplayImageOptions.Builder defaultBuilder(int drawableRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableRes)
                .showImageForEmptyUri(drawableRes)
                .showImageOnFail(drawableRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}
