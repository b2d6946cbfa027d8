/*
 * Declares hooks for deciding whether a URL is intercepted and for load start and end.
 */
package com.selnotro.atwork.infrastructure.webview;

import android.content.Context;

import java.io.Serializable;

public interface WebNavigationHandler extends Serializable {

    boolean shouldOverrideUrl(Context context, String url);

    void onLoadStart();

    void onLoadEnd();
}
