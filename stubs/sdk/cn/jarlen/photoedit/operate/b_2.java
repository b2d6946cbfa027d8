/*
 * Stand-in for the photo-edit library cn.jarlen.photoedit (not served by any registry): its bitmap
 * helper, called by the app under an obfuscated name (b_2.a). Only the members the app calls.
 */
package cn.jarlen.photoedit.operate;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

public final class b_2 {

    private b_2() {
    }

    /**
     * The bitmap scaled (keeping its aspect) to fit the room the editing view has: its parent's
     * size once laid out, else the screen's width and three quarters of its height. The editor
     * draws on this copy one to one.
     */
    public static Bitmap a(Context context, Bitmap bitmap, View view) {
        if (null == bitmap) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxWidth = metrics.widthPixels;
        int maxHeight = metrics.heightPixels * 3 / 4;
        View parent = null == view || !(view.getParent() instanceof View) ? null : (View) view.getParent();
        if (null != parent && parent.getWidth() > 0 && parent.getHeight() > 0) {
            maxWidth = parent.getWidth();
            maxHeight = parent.getHeight();
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return scaled.isMutable() ? scaled : scaled.copy(Bitmap.Config.ARGB_8888, true);
    }
}
