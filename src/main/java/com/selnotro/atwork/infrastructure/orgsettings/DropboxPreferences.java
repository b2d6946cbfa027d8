package com.selnotro.atwork.infrastructure.orgsettings;

import android.content.Context;

import com.selnotro.atwork.infrastructure.utils.SharedPreferencesUtils;

/**
 * Per discussion: who owns its group files (the cloud disk of the discussion).
 */
public class DropboxPreferences {

    private static final String SP_FILE = "sp_dropbox";

    private static final String KEY_OWNER = "KEY_OWNER_";

    private static final DropboxPreferences sInstance = new DropboxPreferences();

    public static DropboxPreferences getInstance() {
        return sInstance;
    }

    public void setOwnerId(Context context, String discussionId, String ownerId) {
        SharedPreferencesUtils.putString(context, SP_FILE, KEY_OWNER + discussionId, ownerId);
    }

    /**
     * "" when no owner is known for the discussion.
     */
    public String getOwnerId(Context context, String discussionId) {
        return SharedPreferencesUtils.getString(context, SP_FILE, KEY_OWNER + discussionId, "");
    }
}
