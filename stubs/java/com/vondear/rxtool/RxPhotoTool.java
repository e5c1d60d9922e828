// Stand-in for RxTool (com.vondear.rxtool, an Android utility collection): photo request codes,
// the camera/crop image Uris, and resolving an image Uri to a file path.
package com.vondear.rxtool;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class RxPhotoTool {
    public static final int GET_IMAGE_BY_CAMERA = 5001;
    public static final int GET_IMAGE_FROM_PHONE = 5002;
    public static final int CROP_IMAGE = 5003;

    /** Where the camera writes its photo; set when the camera is opened (RxDialogChooseImage). */
    public static Uri imageUriFromCamera;
    /** Where a plain crop writes its result; nothing here starts such a crop. */
    public static Uri cropImageUri;

    /** The file path behind a file:// or MediaStore content:// Uri, else null. */
    public static String getImageAbsolutePath(Context context, Uri imageUri) {
        if (imageUri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            return imageUri.getPath();
        }
        if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }
}
