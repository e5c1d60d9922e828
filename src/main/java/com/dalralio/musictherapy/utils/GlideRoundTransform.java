/*
 * Rounds the corners of images loaded by Glide with a fixed radius, converted once from dp to
 * pixels in the constructor. Glide calls transform on each bitmap. equals, hashCode and
 * updateDiskCacheKey all depend on the same ID and radius, so transforms with equal radii share
 * cache entries in memory and on disk, and different radii do not.
 */
package com.dalralio.musictherapy.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide 图片圆角变换，圆角半径单位为dp。
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.dalralio.musictherapy.utils.GlideRoundTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int radiusPx;

    public GlideRoundTransform(Context context, int radiusDp) {
        // Clamped to at least 1 pixel: 5dp on a density-3 screen gives 15, and 0dp gives 1 rather
        // than 0.
        radiusPx = Math.max(1, LocalDisplay.dip2px(context, radiusDp));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the bitmap keeps its size and only its corners
        // are rounded.
        return TransformationUtils.roundedCorners(pool, toTransform, radiusPx);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radiusPx == radiusPx;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radiusPx;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is appended as four big-endian bytes after the ID, so the disk key changes
        // with the radius just as hashCode does.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radiusPx).array());
    }
}
