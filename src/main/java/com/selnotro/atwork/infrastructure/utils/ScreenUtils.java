/*
 * Reads screen size, status bar height and orientation from resources, and requests activity
 * orientation changes. setScreenOrientation picks a case from two nullable flags and delegates to
 * setLandscapeOrientation, which reports whether it changed the requested orientation, and to
 * applyOrientation, which locks and then releases to the user's orientation.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

/**
 * Screen Utils
 */
public class ScreenUtils {


    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Metrics come from the context's resources and follow the current orientation.
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }


    public static int getStatusBarHeight(Context context) {
        // If the framework dimen is not found, the id is 0 and getDimensionPixelSize throws
        // Resources.NotFoundException.
        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(statusBarHeightId);
    }



    public static boolean isLandscape(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * 设置屏幕的横竖
     * null 表示不进行操作
     *
     * */
    public static boolean setScreenOrientation(Activity activity, @Nullable Boolean currentLandscape, @Nullable Boolean targetLandscape) {
        // With both flags null nothing is requested and false is returned.
        if (null == currentLandscape && null == targetLandscape) {
            return false;
        }

        // With no known current state, a landscape target requests landscape directly. A
        // non-landscape target only releases the lock to SCREEN_ORIENTATION_USER.
        if (null == currentLandscape) {
            // targetLandscape is non-null here because the both-null case returned above.
            if (targetLandscape) {

                return setLandscapeOrientation(activity, true);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                return true;
            }

        }

        // From here a null target counts as non-landscape.
        targetLandscape = null == targetLandscape ? false : targetLandscape;

        if (targetLandscape) {
            // Returns false when landscape is already the requested orientation.
            return setLandscapeOrientation(activity, true);
        } else {
            // For example, current true and target false requests landscape and then
            // SCREEN_ORIENTATION_USER, and returns true.
            return applyOrientation(activity, currentLandscape);
        }
    }

    private static boolean applyOrientation(Activity activity, Boolean currentLandscape) {
        setLandscapeOrientation(activity, currentLandscape);
        // Set right after the lock, so the final request is the user's orientation, not the fixed
        // one.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        return true;
    }

    private static boolean setLandscapeOrientation(Activity activity, Boolean landscape) {
        if (landscape) {
            // Returns true only when the requested orientation actually changes, so an existing
            // lock gives false.
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return true;
            }
        } else {
            if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT != activity.getRequestedOrientation()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }
        }

        return false;
    }
}
