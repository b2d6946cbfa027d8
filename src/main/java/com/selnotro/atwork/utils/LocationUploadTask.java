/*
 * Runs one punch attempt off the main thread. It starts location updates and waits for a fix, then
 * either retries the whole ticket-and-locate cycle or posts the location with the ticket to the
 * punch URL. Retries go back through OrgPunchHelper.requestPunchLocation, so each attempt gets a
 * new ticket, and the shared OrgPunchHelper.retryCount caps them. The final result reaches the
 * caller through PunchResultCallback.
 */
package com.selnotro.atwork.utils;

import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.workplus.amap.AmapLocationManager;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.app.AppInstallManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.app.model.UserContextInfo;
import com.google.gson.Gson;

class LocationUploadTask extends AsyncTask<Void, Void, Void> {
    final LocationCallback outer;
    final String ticket;

    LocationUploadTask(LocationCallback outer, String ticket) {
        this.outer = outer;
        this.ticket = ticket;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Every return from doInBackground is paired with IxnodorThreadEnd.
        MobileDispatcher.IxnodorThreadStart();
        // This counts half-second polls, not seconds. The loop breaks after the 31st sleep, so
        // without a fix it waits about 15.5 seconds at most.
        int seconds = 0;

        AmapLocationManager amapLocationManager = AmapLocationManager.getInstance();
        amapLocationManager.startLocation(this.outer.context);
        while (!amapLocationManager.hasLocation()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt is only printed; polling goes on and the poll still counts toward
                // the limit.
                e.printStackTrace();
            }
            seconds++;
            if (seconds > 30) {
                break;
            }
        }

        // With no fix and retryCount at 0 or 1, the counter is raised and a new ticket request
        // starts, which gives attempts two and three. Once retryCount is 2, the code goes on to
        // post even without a fix, using whatever values the location manager holds.
        if (!amapLocationManager.hasLocation() && OrgPunchHelper.retryCount < 2) {
            LogUtil.e(OrgPunchHelper.class.getName(), "request location fail retrying...");
            OrgPunchHelper.retryCount += 1;
            OrgPunchHelper.requestPunchLocation(this.outer.context, this.outer.orgId, this.outer.punchType, this.outer.callback);
            MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
            return null;
        }

        AppInstallManager appInstallManager = new AppInstallManager(outer.context);

        String ticketSyncUrl = ApiConfig.getInstance().getPunchUrl();
        UserContextInfo userContextInfo = new UserContextInfo();
        userContextInfo.mDomainId = AppConfig.DOMAIN_ID;
        userContextInfo.mTicket = this.ticket;
        userContextInfo.mOrgId = this.outer.orgId;
        userContextInfo.mUserId = AccountManager.getInstance().getLoginUserId(this.outer.context);
        userContextInfo.latitude = amapLocationManager.latitude;
        userContextInfo.longitude = amapLocationManager.longitude;
        userContextInfo.address = amapLocationManager.address;
        userContextInfo.mName = amapLocationManager.poiName;
        // mType carries the punch kind as start, normal or end.
        userContextInfo.mType = this.outer.punchType.toStringValue();

        // Gson builds the JSON body from the whole UserContextInfo. The server's status code goes
        // to PunchResultCallback, which may cancel the org's alarm and then resets retryCount.
        appInstallManager.fetchAppStatusCode(ticketSyncUrl, new Gson().toJson(userContextInfo), PunchResultCallback.create(this.outer.context, this.outer.orgId, this.outer.callback));
        MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
        return null;
    }
}
