package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

/**
 * The per-user set-up a session needs once per process: the image loader with the signed-in
 * user's cache directories.
 */
public class AppInitUtils {

    private static String sInitializedUserId;

    /**
     * True once initialize ran in this process for the user signed in now.
     */
    public static synchronized boolean isInitialized(Context context) {
        String userId = AccountManager.getInstance().getLoginUserId(context);
        return !StringUtils.isEmpty(userId) && userId.equals(sInitializedUserId);
    }

    public static synchronized void initialize(Context context) {
        ImageLoader.initialize(context);
        sInitializedUserId = AccountManager.getInstance().getLoginUserId(context);
    }
}
