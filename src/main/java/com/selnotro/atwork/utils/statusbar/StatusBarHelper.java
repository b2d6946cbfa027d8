/*
 * Applies the app's standard status bar looks by pairing StatusBarUtil's icon-shade call with a
 * matching bar colour, either for an activity or for a caller-supplied container and window.
 */
package com.selnotro.atwork.utils.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.view.Window;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;

public class StatusBarHelper {


    public static void setDefaultStatusBar(ViewGroup container, Window window) {
        // The bar is white only when dark icons were actually applied; otherwise it uses the fixed
        // #666666 grey so that light icons stay readable.
        if(StatusBarUtil.setStatusBarDarkMode(window, true)) {
            StatusBarUtil.setStatusBarColor(container, window, ContextCompat.getColor(AtworkApplication.appContext, R.color.white));

        } else {
            StatusBarUtil.setStatusBarColor(container, window, Color.parseColor("#666666"));
        }
    }

    public static void setDefaultStatusBar(Activity activity) {
        if(null != activity) {
            if(StatusBarUtil.setStatusBarDarkMode(activity, true)) {
                StatusBarUtil.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.white));

            } else {
                StatusBarUtil.setStatusBarColor(activity, Color.parseColor("#666666"));
            }
        }
    }

    public static void setBlueStatusBar(Activity activity) {
        StatusBarUtil.setStatusBarDarkMode(activity, true);
        // The blue is darkened by 20 of 255 steps, about 8%. The dark-icon result is ignored, so
        // every device gets the same colour.
        StatusBarUtil.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.common_blue_bg), 20);
    }
}
