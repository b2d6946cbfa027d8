/*
 * Image resource helpers. One finds a mipmap resource id by its field name using reflection, one
 * decodes a bitmap from the app's assets, and one sets a bitmap as a view's background.
 */
package com.selnotro.atwork.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.ixnodor.agent.app.mobile.g2.BitmapInjector;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class ImageResUtils {


    public static int getResourceIdByName(String imageName) {
        // -1 is returned for an empty name, an unknown name or an access failure.
        int resourceId = -1;
        if(!TextUtils.isEmpty(imageName)) {
            try {
                // Looks up the static field of that name on R.mipmap, so "no_photo" gives the
                // value of R.mipmap.no_photo; getInt(null) works because the field is static.
                Field field = R.mipmap.class.getDeclaredField(imageName);
                resourceId = field.getInt(null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return resourceId;
    }

    public static Bitmap loadAssetBitmap(String path) {
        Bitmap image = null;
        AssetManager am = AtworkApplication.appContext.getResources().getAssets();
        InputStream is = null;
        try {

            is = am.open(path);
            image = BitmapInjector.decodeStream(is,"android.graphics.BitmapFactory","decodeStream");

            // The finally block still closes the stream after this return.
            return image;

        } catch (final IOException e) {
            // stream is closed below; the bitmap stays null
        } finally {
            if(null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException, when image is still null.
        return image;
    }


    public static void setViewBackground(View view, Bitmap bitmap) {
        // The view's resources give the drawable the display density used to scale the bitmap.
        Drawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        ViewUtils.setBackground(view, drawable);
    }
}
