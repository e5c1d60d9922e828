// Stand-in for ucrop (com.yalantis.ucrop, an image-crop screen): no gestures here; the screen crops
// the input picture to the asked aspect ratio (centred), scales it down to the asked maximum size,
// writes it as a JPEG to the output Uri and returns that Uri (RESULT_OK), or RESULT_ERROR with the
// error when the picture can't be read or written.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent(), result = new Intent();
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (InputStream is = getContentResolver().openInputStream((Uri) in.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            Bitmap src = BitmapFactory.decodeStream(is);
            int w = src.getWidth(), h = src.getHeight();
            float rx = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), ry = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
            if (rx > 0 && ry > 0 && w * ry > h * rx) w = Math.round(h * rx / ry);
            else if (rx > 0 && ry > 0) h = Math.round(w * ry / rx);
            int maxX = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, w), maxY = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, h);
            float scale = Math.min(1f, Math.min(maxX / (float) w, maxY / (float) h));
            Bitmap crop = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
            crop = Bitmap.createScaledBitmap(crop, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            try (OutputStream os = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                    : getContentResolver().openOutputStream(output)) {
                crop.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            setResult(RESULT_OK, result.putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, result.putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
