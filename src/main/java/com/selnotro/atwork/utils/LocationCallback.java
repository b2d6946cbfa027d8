/*
 * Receives the ticket requested for a punch and picks the next step. With a ticket, it starts a
 * LocationUploadTask on the shared thread pool, and that task reads these package-visible fields
 * to locate the device and post the punch. Without one, it reports -1 to the caller and resets the
 * shared retry counter.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selnotro.atwork.api.sdk.app.AppInstallManager;
import com.selnotro.atwork.api.sdk.cordova.TicketTokenRequester;
import com.selnotro.atwork.infrastructure.support.ThreadPool;

final class LocationCallback implements TicketTokenRequester.TicketCallback {

    final AppInstallManager.IntCallback callback;
    final Context context;
    final String orgId;

    final OrgPunchHelper.PunchType punchType;

    LocationCallback(AppInstallManager.IntCallback callback, Context context, String orgId, OrgPunchHelper.PunchType punchType) {
        this.callback = callback;
        this.context = context;
        this.orgId = orgId;
        this.punchType = punchType;
    }

    /**
     * An error ends the punch as an empty ticket does: callback gets -1 and retryCount is reset.
     */
    @Override
    public void onError(int errorCode, String errorMessage) {
        onTicket(null);
    }

    @Override
    public void onTicket(String ticket) {
        // A null or zero-length ticket, including the null that onError passes, ends the punch
        // here.
        if (TextUtils.isEmpty(ticket)) {
            if (callback != null) {
                callback.onCode(-1);
            }
            // Resetting here gives the next punch its full set of retries.
            OrgPunchHelper.retryCount = 0;
        } else {
            new LocationUploadTask(this, ticket).executeOnExecutor(ThreadPool.getExecutor());
        }
    }
}
