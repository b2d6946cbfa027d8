/*
 * Ends a punch attempt with the server's status code. A code of -1 sets the org's punch state to
 * -1 and cancels its start alarm. Every code is then passed to the caller's callback, and the
 * shared retry counter is reset. This is the last step of the chain that
 * OrgPunchHelper.requestPunchLocation starts.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.api.sdk.app.AppInstallManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.services.receivers.OutFieldPunchReceiver;
import com.selnotro.atwork.services.support.AlarmScheduler;

final class PunchResultCallback implements AppInstallManager.IntCallback {

    private final com.selnotro.atwork.api.sdk.app.AppInstallManager.IntCallback callback;
    private final Context context;
    private final String orgId;

    private PunchResultCallback(Context context, String orgId, AppInstallManager.IntCallback callback) {
        this.context = context;
        this.orgId = orgId;
        this.callback = callback;
    }

    public static AppInstallManager.IntCallback create(Context context, String orgId, AppInstallManager.IntCallback callback) {
        return new PunchResultCallback(context, orgId, callback);
    }

    @Override
    public void onCode(int resultCode) {
        // Only -1 triggers the cancellation; other codes just reach the callback.
        if (resultCode == -1) {
            //如果请求后台返回的code是 -1 的话 就取消此打卡
            OrgManager.getInstance().setPunchState(context, this.orgId, -1);
            Intent intent = new Intent(context, OutFieldPunchReceiver.class);
            // The start request code is read from OrgManager for this org, and no end alarm is
            // cancelled here.
            AlarmScheduler.cancelAlarm(context, intent, OrgManager.getInstance().getStartPunchRequestCode(context, this.orgId));
        }

        // A null callback is allowed, and the state change and the reset still happen.
        if (callback != null) {
            callback.onCode(resultCode);
        }

        // Resetting after every result, success or failure, gives the next punch two fresh
        // retries.
        OrgPunchHelper.retryCount = 0;
    }

}
