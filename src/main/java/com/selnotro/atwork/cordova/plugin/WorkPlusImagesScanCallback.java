/*
 * Adapts ChatComponentCallbacks.StringResultCallback to WorkPlusImagesPlugin.handleScanResult. It
 * pairs the Activity, Bitmap and ZXing Result held since creation with the string delivered to
 * onStringResult.
 */
package com.selnotro.atwork.cordova.plugin;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.selnotro.atwork.modules.chat.component.ChatComponentCallbacks;

final class WorkPlusImagesScanCallback implements ChatComponentCallbacks.StringResultCallback {
    private final WorkPlusImagesPlugin plugin;
    private final Activity activity;
    private final Bitmap bitmap;
    /**
     * A ZXing decode Result, separate from the resultContent string that arrives later in
     * onStringResult.
     */
    private final Result result;

    private WorkPlusImagesScanCallback(WorkPlusImagesPlugin plugin, Activity activity, Bitmap bitmap, Result result) {
        this.plugin = plugin;
        this.activity = activity;
        this.bitmap = bitmap;
        this.result = result;
    }

    public static ChatComponentCallbacks.StringResultCallback create(WorkPlusImagesPlugin plugin, Activity activity, Bitmap bitmap, Result result) {
        return new WorkPlusImagesScanCallback(plugin, activity, bitmap, result);
    }

    @Override
    public void onStringResult(String resultContent) {
        // No MobileDispatcher markers are set here, and this runs on whichever thread calls
        // onStringResult.
        plugin.handleScanResult(activity, bitmap, result, resultContent);
    }
}
