/*
 * Renders text as a black-on-white QR bitmap with ZXing. The target size comes from the public
 * static QR_WIDTH and QR_HEIGHT, which are shared by every caller. A size set by one screen
 * therefore stays in effect for the next createImage call.
 */
package com.dalralio.musictherapy.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码图片生成。尺寸由QR_WIDTH、QR_HEIGHT决定，调用createImage前设置。
 */
public class DimensionCode {

    public static int QR_WIDTH = 200;
    public static int QR_HEIGHT = 200;

    /**
     * 把text编码成QR_WIDTH×QR_HEIGHT的黑白二维码，text为空或编码失败返回null
     */
    public static Bitmap createImage(String text) {
        if (StringUtils.isNull(text)) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // The UTF-8 character set lets non-ASCII text encode, and MARGIN 1 keeps a one-module
            // white border around the code.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // The size is read back from the matrix rather than taken from QR_WIDTH and QR_HEIGHT,
            // because the encoder can return a matrix larger than requested.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Pixels are stored row by row, so (x, y) sits at y * w + x; for example, x 5,
                    // y 2 in a 200-wide image is index 405.
                    pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
