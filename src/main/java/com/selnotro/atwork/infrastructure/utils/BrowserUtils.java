/*
 * Helpers that hand a URL to other apps: a prefix test for the Alipay cashier page, and an
 * ACTION_VIEW intent that lets the system pick a viewer.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtils {

    public static boolean isAlipayCashierUrl(String url) {
        return url.startsWith("https://mclient.alipay.com/cashier/");
    }

    public static void openUrlInBrowser(Context context, String url) {

        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no installed app handles the URI's scheme, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(intent);
    }


}
