package com.selnotro.atwork.services.receivers;

import android.content.Context;

import com.selnotro.atwork.api.sdk.app.AppInstallManager;

 /**
  * Forwards each result code, with the context and org id captured at creation, to
  * OutFieldPunchReceiver.onPunchResult.
  */
 final class OutFieldPunchCallback implements AppInstallManager.IntCallback {
    private final Context context;
    private final String orgId;

    private OutFieldPunchCallback(Context context, String orgId) {
        this.context = context;
        this.orgId = orgId;
    }

    public static AppInstallManager.IntCallback create(Context context, String orgId) {
        return new OutFieldPunchCallback(context, orgId);
    }

    @Override
    public void onCode(int code) {
        OutFieldPunchReceiver.onPunchResult(context, orgId, code);
    }
}
