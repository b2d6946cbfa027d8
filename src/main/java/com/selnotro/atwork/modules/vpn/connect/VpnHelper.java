/*
 * OpenVPN entry points. Status queries run s.isConnected on the shared thread pool and hand its
 * boolean, on the main thread, to LoginCallback, LogoutCallback or a lambda. A connection attempt
 * looks up the profile for the current settings' config file. If none is found it imports one from
 * a local .ovpn file, downloading that file first when it is absent, and then starts LaunchVPN
 * with the profile. Outcomes reach a MeetingEventListener: onMeetingStart after a launch,
 * onUserJoined when preparation fails. Logout binds to OpenVPNService, makes one call and unbinds.
 */
package com.selnotro.atwork.modules.vpn.connect;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.net.FileTransferClient;
import com.selnotro.atwork.infrastructure.listener.MeetingEventListener;
import com.selnotro.atwork.infrastructure.listener.MeetingMuteListener;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.modules.vpn.callback.CompletionCallback;
import com.selnotro.atwork.modules.vpn.callback.StatusCallback;
import com.selnotro.atwork.modules.vpn.manager.OpenVpnProfileImporter;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.d;
import de.blinkt.openvpn.core.o;
import de.blinkt.openvpn.core.q;
import de.blinkt.openvpn.core.s;

import java.util.UUID;

public class VpnHelper extends VpnBaseHelper {

    public static void init(Context context) {
        new q().init(context);
    }


    /**
     * Preparation may download a file, so it runs in doInBackground on ThreadPool's executor. The
     * listener is called from onPostExecute on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public static void initOpenVpn(Context context, MeetingEventListener resultListener) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                MobileDispatcher.IxnodorThreadStart();
                Boolean result = prepareOpenVpn(context);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // true only means the LaunchVPN activity was started, not that the connection
                    // is up.
                    resultListener.onMeetingStart();
                } else {
                    // The text goes in as the userId argument; VpnConnectionManager posts the
                    // auth-error runnable for this call.
                    resultListener.onUserJoined("openVpn init fail");
                }
            }

        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    private static boolean prepareOpenVpn(Context context) {
        VpnSettings curVpnSettings = VpnManager.getCurrentSettings();

        // Anything other than current settings of OPENVPN type (compared case-insensitively)
        // returns false, which initOpenVpn reports as a failure.
        if (curVpnSettings != null && VpnType.OPENVPN.toString().equalsIgnoreCase(curVpnSettings.mType)) {

            // The config file's media id is the key for this lookup and for the import below.
            de.blinkt.openvpn.a_2 profile = o.cd(context, curVpnSettings.configFile.mMediaId);

            if(profile == null) {

                String orgCode = OrgManager.getInstance().getCurrentOrgCode(context);

                String path = FilePaths.getInstance().getOrgFilePath(context, orgCode);

                // Example: an org path "/files/org/" and media id "m1" give "/files/org/m1.ovpn".
                // No separator is added, so the org path has to end with one.
                String downloadPath =  path + curVpnSettings.configFile.mMediaId + ".ovpn";

                // download the .ovpn config when it is not cached yet
                if (!FileUtils.isFileExist(downloadPath)) {

                    // The media download URL template is filled with the media id first and the
                    // current access token second.
                    String url = String.format(ApiConfig.getInstance().getMediaDownloadUrl(), curVpnSettings.configFile.mMediaId, AccountManager.getInstance().getAccessToken(context));

                    String requestId = UUID.randomUUID().toString();

                    // A failed download ends preparation with false and starts no import. A file
                    // already on disk skips the download and is reused.
                    if(!FileTransferClient.getInstance().downloadFile(requestId, url, null, downloadPath, false).isSuccess()) {

                        return false;

                    }

                }

                OpenVpnProfileImporter openVpnProfileImporter = new OpenVpnProfileImporter();
                // The import runs whether the file was just downloaded or was already present.
                // getProfile can still return null, and then preparation falls through to false.
                openVpnProfileImporter.importFromPath(downloadPath, curVpnSettings.configFile.mMediaId);

                profile = openVpnProfileImporter.getProfile();

            }

            if (profile != null) {

                // The profile is changed in place before launch: the disallowed flag is cleared
                // and this app's package name is added to mAllowedAppsVpn.
                profile.mAllowedAppsVpnAreDisallowed = false;
                profile.mAllowedAppsVpn.add(context.getPackageName());
                // Called from doInBackground, so the activity start is issued from the worker
                // thread with the given context.
                startLaunchVpn(context, profile);

                return true;
            }
        }

        return false;
    }

    /**
     * Logout entry. The query runs on the application context, and LogoutCallback acts on the
     * answer for username.
     */
    public static void checkOpenVpnStatus(String username, CompletionCallback completionCallback) {
        onVpnQueryStatus(AtworkApplication.appContext, LogoutCallback.create(username,completionCallback));
    }

    /**
     * Login entry. On false, LoginCallback shows the loading dialog, registers the listeners and
     * calls initOpenVpn.
     */
    public static void checkVpnStatus(Context context, StatusCallback statusCallback) {
        onVpnQueryStatus(context, LoginCallback.create(statusCallback, context));
    }

    /**
     * Login from the "me" tab's VPN switch, whose listener already gets the OpenVPN states: when
     * connected it is told success (onMeetingStop) at once, otherwise a connection is started and
     * the launch or its failure reach it as from initOpenVpn.
     */
    public static void checkVpnStatus(final Context context, final MeetingEventListener statusListener) {
        onVpnQueryStatus(context, connected -> {
            if (connected) {
                statusListener.onMeetingStop();
            } else {
                initOpenVpn(context, statusListener);
            }
        });
    }
    /**
     * BIND_AUTO_CREATE creates the service if needed. The connection unbinds itself after its one
     * call, and a RemoteException from that call is passed to s.c.
     */
    public static void logout(Context context) {
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                d binder = d.a_2.d(service);
                // A null result from d.a_2.d skips the call, but the service is still unbound
                // below.
                if (binder != null) {
                    try {
                        binder.eZ(false);
                    } catch (RemoteException e) {
                        s.c(e);
                    }
                }
                // Unbinding inside the callback limits each bind to a single call.
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * LaunchVPN gets the string of profile.apE() as the profile UUID extra, with showNoLogWindow
     * set. Without a new-task flag the context needs to be an activity.
     */
    private static void startLaunchVpn(final Context context, de.blinkt.openvpn.a_2 profile) {
        Intent intent = new Intent(context, LaunchVPN.class);
        intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.apE().toString());
        intent.putExtra("de.blinkt.openvpn.showNoLogWindow", true);
        intent.setAction(Intent.ACTION_MAIN);
        context.startActivity(intent);
    }

    /**
     * Shared status query. s.isConnected runs on the thread pool and its result reaches
     * callback.onMuteChanged on the main thread. callback has to be non-null because it is called
     * without a check.
     */
    @SuppressLint("StaticFieldLeak")
    public static void onVpnQueryStatus(Context context, MeetingMuteListener callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                MobileDispatcher.IxnodorThreadStart();
                Boolean connected = s.isConnected();
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return connected;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                callback.onMuteChanged(aBoolean);
            }

        }.executeOnExecutor(ThreadPool.getExecutor());
    }

}
