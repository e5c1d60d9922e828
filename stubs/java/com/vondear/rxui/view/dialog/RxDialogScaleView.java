// Stand-in for rxui (com.vondear.rxui, RxTool's view collection): a dialog showing one image large,
// fitted to the screen; a tap closes it.
package com.vondear.rxui.view.dialog;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class RxDialogScaleView extends RxDialog {
    private ImageView imageView;

    public RxDialogScaleView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setImage(Uri uri) {
        imageView.setImageURI(uri);
    }
}
