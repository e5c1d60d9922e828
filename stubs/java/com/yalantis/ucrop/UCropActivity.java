// Stand-in for ucrop (com.yalantis.ucrop, an image-crop screen): no cropping here; the screen hands
// the input image Uri straight back as the output (RESULT_OK), or RESULT_ERROR without an input.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCropActivity extends Activity {
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri input = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Intent result = new Intent();
        if (input != null) {
            result.putExtra(UCrop.EXTRA_OUTPUT_URI, input);
            setResult(RESULT_OK, result);
        } else {
            result.putExtra(UCrop.EXTRA_ERROR, new NullPointerException("no input image Uri"));
            setResult(UCrop.RESULT_ERROR, result);
        }
        finish();
    }
}
