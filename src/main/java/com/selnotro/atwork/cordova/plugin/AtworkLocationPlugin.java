/*
 * Serves three page actions, each on Cordova's thread pool so the waits for a location fix do not
 * block the caller. getLocation and refreshLocation reply with the location manager's fix, polling
 * for one when needed. punch gets a login ticket, then back on the pool makes sure there is a fix,
 * fills a UserContextInfo with domain, ticket, org, user, place and type, and posts it as JSON to
 * the punch URL. handlePunchStatus replies on success or posts the same body once more, and
 * handleRetryStatus replies with whatever status that retry gets. Failures go back as JSON with a
 * code and a message.
 */
package com.selnotro.atwork.cordova.plugin;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.app.AppInstallManager;
import com.selnotro.atwork.api.sdk.cordova.TicketTokenRequester;
import com.selnotro.atwork.cordova.plugin.model.StatusResponseJson;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.model.UserContextInfo;
import com.selnotro.atwork.utils.OrgPunchHelper;
import com.selnotro.atwork.utils.PluginResultUtils;
import com.velbevan.workplus.amap.AmapLocationManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's location for a web app: the fix known now (getLocation), a new fix (refreshLocation),
 * and a clock-in at the current place (punch: [{"orgId", "type": "start"|"normal"|"end"}], posted
 * with a login ticket to the punch endpoint; tried once more when it fails).
 */
public class AtworkLocationPlugin extends CordovaPlugin {

    private static final String ACTION_GET_LOCATION = "getLocation";
    private static final String ACTION_REFRESH_LOCATION = "refreshLocation";
    private static final String ACTION_PUNCH = "punch";

    /**
     * How long to wait for a fix, in 500 ms polls (about 15 s).
     */
    private static final int MAX_POLLS = 30;

    /**
     * Handles a page request that needs the device's location.
     */
    public interface LocationListener {
        /**
         * Implemented here by punch and bound as mPunchListener.
         */
        void handleArgs(JSONArray array, CallbackContext callbackContext);
    }

    /**
     * Passes punch as the listener so the pool task can call it with the parsed args.
     */
    private final LocationListener mPunchListener = this::punch;

    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        if (ACTION_GET_LOCATION.equals(action)) {
            cordova.getThreadPool().execute(AtworkLocationRequestTask.create(this, callbackContext));
        } else if (ACTION_REFRESH_LOCATION.equals(action)) {
            cordova.getThreadPool().execute(AtworkLocationUpdateTask.create(this, callbackContext));
        } else if (ACTION_PUNCH.equals(action)) {
            // Empty args parse to an empty array, so punch uses the current org and the normal
            // type.
            JSONArray array = StringUtils.isEmpty(args) ? new JSONArray() : new JSONArray(args);
            cordova.getThreadPool().execute(AtworkLocationListenerTask.create(mPunchListener, array, callbackContext));
        } else {
            return false;
        }
        return true;
    }

    /**
     * The fix the app has, else one waited for.
     */
    void handleLocationRequest(CallbackContext callbackContext) {
        AmapLocationManager manager = AmapLocationManager.getInstance();
        if (!manager.hasLocation()) {
            waitForLocation(manager);
        }
        // Sent even after a wait that timed out; sendLocation then replies with the manager's
        // error.
        sendLocation(manager, callbackContext);
    }

    /**
     * A new fix: the old one is dropped first.
     */
    void handleLocationUpdate(CallbackContext callbackContext) {
        AmapLocationManager manager = AmapLocationManager.getInstance();
        manager.stopLocation(cordova.getActivity());
        // The wait's result is not checked here; sendLocation reports a missing fix as an error.
        waitForLocation(manager);
        sendLocation(manager, callbackContext);
    }

    /**
     * Blocks the calling thread: starts location updates, then checks every 500 ms up to MAX_POLLS
     * times, and returns whether a fix arrived.
     */
    private boolean waitForLocation(AmapLocationManager manager) {
        manager.startLocation(cordova.getActivity());
        int polls = 0;
        while (!manager.hasLocation() && polls < MAX_POLLS) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception clears, so the thread's
                // owner can still see it, and ends the wait early.
                Thread.currentThread().interrupt();
                break;
            }
            polls++;
        }
        return manager.hasLocation();
    }

    private void sendLocation(AmapLocationManager manager, CallbackContext callbackContext) {
        if (!manager.hasLocation()) {
            // Uses a fixed message when the manager gave none; the code is the manager's own error
            // code.
            String error = StringUtils.isEmpty(manager.errorInfo) ? "no location" : manager.errorInfo;
            PluginResultUtils.sendError(new Gson().toJson(new StatusResponseJson(manager.mErrorCode, error)), callbackContext);
            return;
        }
        LocationResult result = new LocationResult();
        result.latitude = manager.latitude;
        result.longitude = manager.longitude;
        result.address = manager.address;
        result.city = manager.city;
        result.district = manager.district;
        result.street = manager.street;
        result.name = manager.poiName;
        PluginResultUtils.sendSuccess(result, callbackContext);
    }

    /**
     * Runs on Cordova's threads: a ticket, a fix, then the punch.
     */
    void punch(JSONArray array, final CallbackContext callbackContext) {
        // A missing or non-object first element counts as an empty request, so the defaults below
        // apply.
        JSONObject request = array.optJSONObject(0);
        if (null == request) {
            request = new JSONObject();
        }
        final Activity activity = cordova.getActivity();
        final String orgId = request.optString("orgId", OrgManager.getInstance().getCurrentOrgCode(activity));
        final String type = request.optString("type", OrgPunchHelper.PunchType.normal.toStringValue());
        new TicketTokenRequester(AtworkApplication.appContext).requestTicket(new TicketTokenRequester.TicketCallback() {
            @Override
            public void onTicket(final String ticket) {
                // Moves back to the pool because postPunch may block while it waits for a fix.
                cordova.getThreadPool().execute(() -> postPunch(activity, orgId, type, ticket, callbackContext));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The ticket error code is sent as the status, so a code outside 2xx reaches the
                // page as FAIL.
                sendCodeResult(errorCode, callbackContext);
            }
        });
    }

    private void postPunch(Activity activity, String orgId, String type, String ticket, CallbackContext callbackContext) {
        AmapLocationManager manager = AmapLocationManager.getInstance();
        // An existing fix skips the wait; if the wait ends without one, sendLocation replies with
        // the error.
        if (!manager.hasLocation() && !waitForLocation(manager)) {
            sendLocation(manager, callbackContext);
            return;
        }
        UserContextInfo info = new UserContextInfo();
        info.mDomainId = AppConfig.DOMAIN_ID;
        info.mTicket = ticket;
        info.mOrgId = orgId;
        info.mUserId = AccountManager.getInstance().getLoginUserId(activity);
        info.latitude = manager.latitude;
        info.longitude = manager.longitude;
        info.address = manager.address;
        info.mName = manager.poiName;
        info.mType = type;
        // The body string is kept for the retry, so both tries carry the same ticket and position.
        String body = new Gson().toJson(info);
        // The callback hands the status and this body back to handlePunchStatus.
        new AppInstallManager(activity).fetchAppStatusCode(ApiConfig.getInstance().getPunchUrl(), body, AtworkLocationPunchCallback.create(this, body, callbackContext));
    }

    /**
     * The first try's HTTP status: a failure is tried once more.
     */
    void handlePunchStatus(String body, CallbackContext callbackContext, int statusCode) {
        if (isSuccess(statusCode)) {
            // Replies on the UI thread through a task that carries the status code.
            cordova.getActivity().runOnUiThread(AtworkLocationSendCodeTask.create(statusCode, callbackContext));
            return;
        }
        // The retry is attempt 1, and its result goes to handleRetryStatus, which does not retry
        // again.
        new AppInstallManager(cordova.getActivity()).fetchAppStatusCode(ApiConfig.getInstance().getPunchUrl(), body,
                AtworkLocationRetryCallback.create(this, body, 1, callbackContext));
    }

    /**
     * The result of retry number attempt: final.
     */
    void handleRetryStatus(String body, int attempt, CallbackContext callbackContext, int statusCode) {
        // Any status from the retry, success or not, is final and goes to the page.
        cordova.getActivity().runOnUiThread(AtworkLocationSendCodeTask.create(statusCode, callbackContext));
    }

    private static boolean isSuccess(int statusCode) {
        // Any 2xx counts as success, so 204 passes while 302 or 500 fails.
        return 200 <= statusCode && statusCode < 300;
    }

    static void sendCodeResult(int code, CallbackContext callbackContext) {
        // Success sends the response object; failure sends it as a JSON string, so code 500
        // reaches sendError with message FAIL.
        StatusResponseJson response = new StatusResponseJson(code, isSuccess(code) ? "OK" : "FAIL");
        if (isSuccess(code)) {
            PluginResultUtils.sendSuccess(response, callbackContext);
        } else {
            PluginResultUtils.sendError(new Gson().toJson(response), callbackContext);
        }
    }

    /**
     * Gson writes these fields under the given names; name carries the manager's poiName.
     */
    public static class LocationResult {
        @SerializedName("latitude")
        public double latitude;
        @SerializedName("longitude")
        public double longitude;
        @SerializedName("address")
        public String address;
        @SerializedName("city")
        public String city;
        @SerializedName("district")
        public String district;
        @SerializedName("street")
        public String street;
        @SerializedName("name")
        public String name;
    }
}
