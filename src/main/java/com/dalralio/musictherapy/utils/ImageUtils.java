/*
 * Bitmap helpers for cropping to a circle, decoding local files at a reduced size and writing a
 * bitmap to disk. Both decoders first read only the image bounds. They then pick a power-of-two
 * inSampleSize from those bounds and decode at that sample size, so a large photo is never decoded
 * at full size.
 */
package com.dalralio.musictherapy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

    /** 压缩图片时长边的最大像素 */
    private static final int COMPRESS_MAX_SIDE = 1280;

    /**
     * 裁成圆形（取中间的正方形），bitmap为null时返回null
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The circle uses the shorter side: a 300×200 bitmap gives side 200, left 50 and top 0, so
        // the middle 200×200 square is kept.
        int side = Math.min(width, height);
        int left = (width - side) / 2;
        int top = (height - side) / 2;

        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        // With SRC_IN, the bitmap drawn next is kept only where the circle was drawn; the rest of
        // the output stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect src = new Rect(left, top, left + side, top + side);
        Rect dst = new Rect(0, 0, side, side);
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * 读本地图片，宽度不超过maxWidth像素（按比例缩小），读不到返回null
     */
    public static Bitmap getImageFromPath(String path, float maxWidth) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Bounds that are not positive mean the file could not be read as an image, so null is
        // returned.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles while halving again would still leave at least maxWidth, so the
        // decoded width stays at or above maxWidth. For example, 3000 wide with maxWidth 720 gives
        // sample 4: 3000/4 = 750, while 3000/8 = 375 is too small.
        while (opts.outWidth / (sample * 2) >= maxWidth) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // A decode that already fits is returned unscaled. Otherwise, as with the 750-wide
        // example, it is scaled down to exactly maxWidth.
        if (bitmap == null || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        int w = (int) maxWidth;
        // The height keeps the aspect ratio. The long multiply avoids int overflow, and Math.max
        // below keeps a very wide image at least 1 pixel tall.
        int h = (int) ((long) bitmap.getHeight() * w / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, Math.max(h, 1), true);
        // createScaledBitmap may return the same object when the size is unchanged, so the source
        // is recycled only when a new bitmap was made.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * 把bitmap以quality质量存为 dir/name（.png结尾存PNG，否则JPEG），失败返回null
     */
    public static File bitmapToFileCompress(Bitmap bitmap, int quality, String dir, String name) {
        if (bitmap == null) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, name);
        // The format is chosen from the file name alone; PNG is lossless, so quality matters only
        // for JPEG.
        Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(format, quality, out)) {
                return null;
            }
            out.flush();
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            // Closing in finally releases the stream on every path, including the null return
            // after a failed compress. A close error is ignored because the result is already
            // decided.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 读本地图片并按比例缩小，长边不超过1280像素，读不到返回null
     */
    public static Bitmap getCompressImage(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int longSide = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        // The sample halves the size until the long side fits within 1280. A 4000×3000 photo goes
        // 4000 → 2000 → 1000, so sample is 4 and the decode is about 1000×750.
        while (longSide / sample > COMPRESS_MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
