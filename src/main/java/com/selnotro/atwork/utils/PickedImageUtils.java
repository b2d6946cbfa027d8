/*
 * Returns a file path for an image from a picker result: a Uri in the intent is resolved to a
 * path, otherwise the Bitmap in the "data" extra is saved under a timestamped name in the app
 * image directory and that new path is returned.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.selnotro.atwork.infrastructure.utils.BitmapUtils;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.UriUtils;

public class PickedImageUtils {

    public static String resolvePickedImagePath(Context cx, Intent data) {
        String avatarPath = null;
        final Uri selectedImage = data.getData();

        if (selectedImage != null) {
            avatarPath = UriUtils.getPath(cx, selectedImage);

        } else {
            avatarPath = FilePaths.getInstance().getImageDirPath(cx) + System.currentTimeMillis() + "_avatar.jpg";
            Bitmap avatar = data.getExtras().getParcelable("data");

            BitmapUtils.saveBitmap(avatarPath, avatar);
        }

        return avatarPath;
    }
}
