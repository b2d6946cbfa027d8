/*
 * Callback for a user load that starts a VOIP selection from the main activity; success opens
 * UserSelectActivity for a result, and failure goes to ErrorHandler.
 */
package com.selnotro.atwork.modules.main.home;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.List;

/**
 * User callback that opens user selection in VOIP mode, once the loaded user has been added to
 * additionalUsers.
 */
final class VoipSelectUserCallback implements UserApi.UserCallback {
    final Activity activity;
    /**
     * Raw list supplied by the caller; onSuccess appends to it in place.
     */
    final List additionalUsers;

    VoipSelectUserCallback(List additionalUsers, Activity activity) {
        this.additionalUsers = additionalUsers;
        this.activity = activity;
    }

    @Override
    public void onSuccess(@NonNull User u) {
        this.additionalUsers.add(u);
        Intent newVoipIntent = UserSelectActivity.createSelectActionIntent(this.activity, UserSelectActivity.SelectAction.VOIP, this.additionalUsers, MainActivity.TAG);
        // Request code 2 tells this result apart from the discussion selection, which
        // MainPopupMenus starts with 1.
        this.activity.startActivityForResult(newVoipIntent, 2);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        ErrorHandler.handleError(errorCode, errorMsg);
    }
}
