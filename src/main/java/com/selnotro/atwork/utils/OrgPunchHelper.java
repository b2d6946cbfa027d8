/*
 * Static entry points for scheduled field punches. The refresh methods load organizations and let
 * per-org callbacks schedule or cancel alarms. requestPunchLocation starts the ticket, location
 * and upload chain, and clearPunchConfig drops an org's stored request codes. A single static
 * retryCount is shared by every punch in that chain.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selnotro.atwork.api.sdk.app.AppInstallManager;
import com.selnotro.atwork.api.sdk.cordova.TicketTokenRequester;
import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.services.receivers.OutFieldPunchReceiver;
import com.selnotro.atwork.services.support.AlarmScheduler;

public class OrgPunchHelper {

    public static void scheduleOrgPunch(Context context, String orgId, int startRequestCode, int endRequestCode) {
        AlarmScheduler.scheduleOutFieldPunch(context, orgId, startRequestCode, endRequestCode);
    }

    /**
     * Despite its name, this cancels rather than schedules. It builds an intent for
     * OutFieldPunchReceiver carrying the org id and cancels the alarm under the start request code
     * only.
     */
    public static void scheduleOutFieldPunch(Context context, String orgId, int startRequestCode) {
        Intent intent = new Intent(context, OutFieldPunchReceiver.class);
        intent.putExtra("out_field_org_id", orgId);

        AlarmScheduler.cancelAlarm(context, intent, startRequestCode);
    }

    public static void refreshOutFieldPunch(Context context) {
        // Without an access token nothing is loaded, so no alarms are scheduled.
        if(TextUtils.isEmpty(AccountManager.getInstance().getAccessToken(context))) {
            return;
        }

        OrganizationManager.getInstance().storeOrganizationRecord(context, OrgLocateCallback.create(context));
    }

    /**
     * 取消所有外勤打卡
     */
    public static void refreshOrgPunch(Context context) {
        // OrgUnlocateCallback cancels only for orgs that have both request codes stored.
        OrganizationManager.getInstance().storeOrganizationRecord(context, OrgUnlocateCallback.create(context));
    }

    public static void requestPunchLocation(Context context, String orgId, PunchType punchType, AppInstallManager.IntCallback callback) {
        // 获取ticket
        TicketTokenRequester ticketTokenRequester = new TicketTokenRequester(context);
        // The request is asynchronous, and LocationCallback continues the chain when a ticket or
        // an error arrives.
        ticketTokenRequester.requestTicket(new LocationCallback(callback, context, orgId, punchType));
    }

    /**
     * Shared by all punch requests. It allows two retries (three attempts in all) and is reset to
     * 0 when a punch result arrives or no ticket comes.
     */
    public static int retryCount = 0;

    public static void clearPunchConfig(Context context, String orgId) {
        OrgManager.getInstance().removeEndPunchRequestCode(context, orgId);
        OrgManager.getInstance().removeStartPunchRequestCode(context, orgId);
    }

    /**
     * toStringValue returns the lower-case value sent to the server as the punch type, the same as
     * each constant's name.
     */
    public enum PunchType {
        start {
            @Override
            public String toStringValue() {
                return "start";
            }
        },
        normal {
            @Override
            public String toStringValue() {
                return "normal";
            }

        },
        end {
            @Override
            public String toStringValue() {
                return "end";
            }

        };

        public abstract String toStringValue();
    }
}
