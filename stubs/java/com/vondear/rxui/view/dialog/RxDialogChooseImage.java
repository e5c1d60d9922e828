// Stand-in for rxui (com.vondear.rxui, RxTool's view collection): the "take a photo / pick from the
// gallery" dialog. Results come back to the Activity's onActivityResult with RxPhotoTool's codes.
package com.vondear.rxui.view.dialog;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vondear.rxtool.RxPhotoTool;

public class RxDialogChooseImage extends RxDialog {
    public enum LayoutType {
        TITLE
    }

    public RxDialogChooseImage(final Activity activity, LayoutType type) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        if (type == LayoutType.TITLE) {
            row(activity, root, "选择图片").setClickable(false);
        }
        row(activity, root, "拍照").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                RxPhotoTool.imageUriFromCamera = activity.getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, RxPhotoTool.imageUriFromCamera);
                activity.startActivityForResult(intent, RxPhotoTool.GET_IMAGE_BY_CAMERA);
            }
        });
        row(activity, root, "从相册选择").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent, RxPhotoTool.GET_IMAGE_FROM_PHONE);
            }
        });
        row(activity, root, "取消").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setContentView(root);
        mLayoutParams.gravity = Gravity.BOTTOM;
    }

    private static TextView row(Activity activity, LinearLayout parent, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int pad = dp(activity, 14);
        view.setPadding(pad, pad, pad, pad);
        view.setClickable(true);
        parent.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
