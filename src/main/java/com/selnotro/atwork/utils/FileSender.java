/*
 * Sends the given text as feedback through FeedbackService, tagged with the app's version name
 * from PackageUtils and the tenant id from AppConfig.
 */
package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.api.sdk.service2.FeedbackService;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.PackageUtils;

public class FileSender {

    public static void sendFile(Context context, String contents) {
        String appVersion = PackageUtils.getVersionName(context);
        FeedbackService.sendFeedbackWithTenant(context, contents, appVersion, AppConfig.TENANT_ID);
    }
}
