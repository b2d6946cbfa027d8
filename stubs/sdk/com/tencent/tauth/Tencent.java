/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves. Sharing goes through
 * the QQ app; this device has none, so every share ends with an error, as the real SDK does when
 * QQ is not installed.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", appId));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", appId));
    }
}
