// Stand-in for rxfeature (com.vondear.rxfeature, RxTool's camera QR-code scanner screen): no camera
// here, so the screen says so and, on Back, finishes with RESULT_CANCELED and no code.
package com.vondear.rxfeature.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ActivityScanerCode extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("没有可用的摄像头，无法扫描二维码");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
