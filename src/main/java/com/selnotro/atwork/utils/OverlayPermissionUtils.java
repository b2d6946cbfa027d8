/*
 * Reports whether the app may draw overlay windows, choosing the check by device manufacturer and
 * Android version.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.selnotro.atwork.infrastructure.utils.AppOpsUtils;
import com.selnotro.atwork.infrastructure.utils.ManufacturerUtils;

public class OverlayPermissionUtils {

    public static boolean hasOverlayPermission(Context context) {
        boolean hasOverlayPermission = false;
        // Devices matched by these two ManufacturerUtils checks use an app-ops check, even on
        // Android 6.0 and later.
        if (ManufacturerUtils.isMeizu() || ManufacturerUtils.isXiaomiAboveLollipop()) {

            // 魅族  小米
            hasOverlayPermission = AppOpsUtils.hasPopPermission(context);

        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // 6.0之后
            hasOverlayPermission = Settings.canDrawOverlays(context);

        } else {
            // On other devices before Android 6.0, the permission is assumed granted.
            hasOverlayPermission = true;
        }

        return hasOverlayPermission;
    }
}
