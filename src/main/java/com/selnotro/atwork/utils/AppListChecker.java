/*
 * Tells whether an id is in the installed-package list that the application reports.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;

import java.util.List;

public class AppListChecker {

    public static boolean isInAppList(Context context, String appId){

        try {
            List<String> appIdList = AtworkApplication.getInstalledPackages();
            // Returns false for an empty list or an empty id; any exception is printed and also
            // gives false.
            if (!CollectionUtils.isEmpty(appIdList) && !TextUtils.isEmpty(appId)) {
                return appIdList.contains(appId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
