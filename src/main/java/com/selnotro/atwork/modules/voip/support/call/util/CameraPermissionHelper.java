/*
 * Checks the camera permission against the application context on every call and caches nothing,
 * so it reflects a grant or revoke made at any time; only PERMISSION_GRANTED gives true.
 */
package com.selnotro.atwork.modules.voip.support.call.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.selnotro.atwork.AtworkApplication;

/**
 * Whether the app may use the camera now.
 */
public class CameraPermissionHelper {

    public static boolean getCameraPermission() {
        return PackageManager.PERMISSION_GRANTED
                == ContextCompat.checkSelfPermission(AtworkApplication.appContext, Manifest.permission.CAMERA);
    }
}
