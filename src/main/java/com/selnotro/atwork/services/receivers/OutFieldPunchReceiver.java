/*
 * Handles one org's out-of-office punch alarm. It reads the org id from the intent and does
 * nothing when the id is missing or no user is signed in. Otherwise it asks OrgPunchHelper for a
 * location punch, with a callback built for that org.
 */
package com.selnotro.atwork.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.utils.OrgPunchHelper;

/**
 * The out-of-office punch alarm of an org (AlarmScheduler.scheduleOutFieldPunch): punches with
 * the current location, then arms the next reminder unless the server stopped them (-1).
 */
public class OutFieldPunchReceiver extends BroadcastReceiver {

    private static final String TAG = OutFieldPunchReceiver.class.getSimpleName();

    /**
     * This extra carries the org id; an intent without it makes the receiver return at once.
     */
    public static final String EXTRA_ORG_ID = "out_field_org_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        String orgId = intent.getStringExtra(EXTRA_ORG_ID);
        if (TextUtils.isEmpty(orgId) || !AccountManager.getInstance().isLogin(context)) {
            return;
        }
        OrgPunchHelper.requestPunchLocation(context, orgId, OrgPunchHelper.PunchType.normal, OutFieldPunchCallback.create(context, orgId));
    }

    /**
     * Logs the code, and every code except -1 refreshes the out-of-office punch schedule through
     * OrgPunchHelper.
     */
    static void onPunchResult(Context context, String orgId, int code) {
        LogUtil.d(TAG, "out field punch of " + orgId + ": " + code);
        if (-1 != code) {
            OrgPunchHelper.refreshOutFieldPunch(context);
        }
    }
}
