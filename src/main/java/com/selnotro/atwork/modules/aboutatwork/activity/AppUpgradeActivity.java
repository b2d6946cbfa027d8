/*
 * Runs a version check with no screen of its own: onCreate reads whether the user asked for it,
 * checkLatestVersion fetches the domain's server config on the thread pool, and onLatestVersion
 * compares its appVersions with the installed version code. A non-null answer is stored in
 * AppSettings; the activity finishes at once unless the upgrade dialog is shown, and then finishes
 * in either button handler. latestVersion carries the offered version from onLatestVersion to the
 * two click handlers, so it must be set before they run.
 */
package com.selnotro.atwork.modules.aboutatwork.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.helper.ResponseBodyReader;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.model.AppVersion;
import com.selnotro.atwork.infrastructure.model.ServerConfig;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.PackageUtils;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.utils.ToastUtils;

/**
 * The check for a newer version of the app: the domain's server config names the latest
 * version; when it is newer the user is asked to upgrade now (the download page opens) or later
 * (not asked again for that version unless the check was asked for).
 */
public class AppUpgradeActivity extends BaseActivity {

    /**
     * A missing extra reads as false, an automatic check.
     */
    private static final String EXTRA_MANUAL = "EXTRA_MANUAL";

    private boolean manual;

    /**
     * Set only when a newer version is offered; read by onPositiveClick and onNegativeClick.
     */
    private AppVersion latestVersion;

    /**
     * manual: the user asked for the check, so "no newer version" is told and a version put off
     * before is offered again.
     */
    public static Intent newIntent(Context context, boolean manual) {
        Intent intent = new Intent(context, AppUpgradeActivity.class);
        intent.putExtra(EXTRA_MANUAL, manual);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manual = getIntent().getBooleanExtra(EXTRA_MANUAL, false);
        checkLatestVersion();
    }

    @SuppressLint("StaticFieldLeak")
    private void checkLatestVersion() {
        // The loading indicator appears only for a check the user asked for; an automatic check
        // runs unseen.
        final LoadingController loading = new LoadingController(this);
        if (manual) {
            loading.show();
        }
        // Runs on ThreadPool's executor rather than AsyncTask's default one; the anonymous task
        // holds a reference to this activity until it completes.
        new AsyncTask<Void, Void, AppVersion>() {
            @Override
            protected AppVersion doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // Stays null when the request fails or the body does not parse into a
                // ServerConfig; onLatestVersion reads null as a failed check.
                AppVersion version = null;
                // The server-config URL template is filled with the tenant id and the login user's
                // domain id.
                String url = String.format(ApiConfig.getInstance().getServerConfigUrl(), AppConfig.TENANT_ID,
                        AccountManager.getInstance().getLoginUserDomainId(AppUpgradeActivity.this));
                ApiResponse response = HttpClient.getInstance().getHttp(url);
                if (response.isSuccess()) {
                    ServerConfig config = JsonUtil.fromJson(ResponseBodyReader.readResult(response.result), ServerConfig.class);
                    if (null != config) {
                        version = config.appVersions;
                    }
                }
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return version;
            }

            @Override
            protected void onPostExecute(AppVersion version) {
                // onPostExecute runs on the main thread, so the toasts and dialog in
                // onLatestVersion are shown from there.
                loading.dismiss();
                onLatestVersion(version);
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    void onLatestVersion(AppVersion version) {
        // The answer may arrive after the user left; a finishing activity shows no toast or
        // dialog.
        if (isFinishing()) {
            return;
        }
        int currentCode = PackageUtils.getVersionCode(this);
        // With installed code 120: a null answer, or a server code of 120 or less, ends here. A
        // server code of 118 is still stored as the latest, and only a manual check toasts the
        // failure or the already-latest message.
        if (null == version || version.versionCode <= currentCode) {
            if (null != version) {
                AppSettings.setLatestAppVersion(this, version.versionCode);
            }
            if (manual) {
                ToastUtils.showToast(null == version ? getString(R.string.upgrade_check_fail) : getString(R.string.already_latest_version));
            }
            finish();
            return;
        }
        latestVersion = version;
        // For a newer version, say code 125 against 120, its code and name are stored before the
        // put-off check, so they are recorded even when no dialog follows.
        AppSettings.setLatestAppVersion(this, version.versionCode);
        AppSettings.setLatestAppVersionName(this, version.versionName);
        // A version put off before is offered again only when the user asks.
        if (!manual && !AppSettings.isLatestAlertAppVersionNewer(this, version.versionCode)) {
            finish();
            return;
        }
        // Upgrade now is the right button and later the left one; both listeners are built around
        // this activity.
        CommonAlertDialog dialog = new CommonAlertDialog(this, CommonAlertDialog.Style.SIMPLE)
                .setContentText(getString(R.string.new_version_tip, version.versionName))
                .setRightButtonTextRes(R.string.upgrade_now)
                .setLeftButtonTextRes(R.string.upgrade_later)
                .setPositiveListener(UpgradeFinishedListener.create(this))
                .setNegativeListener(UpgradeStartedListener.create(this));
        // Not cancelable, so back or an outside tap cannot close the dialog without a choice.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Upgrade now: the domain's download page opens.
     */
    void onPositiveClick(DialogCallbacks dialog) {
        // Without a configured web URL nothing opens, and the activity still finishes.
        String page = AppConfig.workplusWebUrl;
        if (!TextUtils.isEmpty(page)) {
            // The version name is appended to the base as is: with name 3.2 the page is the base
            // followed by download?version=3.2.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page + "download?version=" + latestVersion.versionName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starting only when some app can handle the view intent avoids an
            // ActivityNotFoundException when none is installed.
            if (null != intent.resolveActivity(getPackageManager())) {
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * Later: this version is not offered again by itself.
     */
    void onNegativeClick(DialogCallbacks dialog) {
        // Storing this code as the last one alerted makes an automatic check of the same version
        // finish without the dialog, while a manual check still shows it.
        AppSettings.setLatestAlertAppVersion(this, latestVersion.versionCode);
        finish();
    }
}
