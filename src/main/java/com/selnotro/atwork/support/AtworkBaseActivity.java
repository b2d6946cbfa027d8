package com.selnotro.atwork.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.BroadcastActions;
import com.selnotro.atwork.manager.model.CallbackResult;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.atwork.utils.statusbar.StatusBarHelper;

/**
 * Base of the app's screens for a logged-in user. The screen in front handles the app-wide local
 * broadcasts: an expired sign-in (ErrorHandler.ACTION_TOKEN_EXPIRE) signs the user out, a toast
 * request (BroadcastActions.ACTION_SHOW_TOAST) is shown, and changed org settings that shut the
 * current org tell the user. When the app went to the background while the user has a gesture
 * lock (see BaseActivity), the first of these screens resumed opens the lock screen (the activity
 * answering ACTION_GESTURE_LOCK).
 */
public class AtworkBaseActivity extends BaseActivity {

    public static final String ACTION_GESTURE_LOCK = "com.selnotro.atwork.action.GESTURE_LOCK";

    public static final String ACTION_ORG_SETTINGS_CHANGE = "ORG_SETTINGS_CHANGE";

    private CommonAlertDialog mTokenExpiredDialog;

    private final BroadcastReceiver mAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ErrorHandler.ACTION_TOKEN_EXPIRE.equals(action)) {
                showTokenExpiredDialog();
            } else if (BroadcastActions.ACTION_SHOW_TOAST.equals(action)) {
                ToastUtils.showToast(intent.getStringExtra(BroadcastActions.EXTRA_TOAST_MESSAGE));
            } else if (ACTION_ORG_SETTINGS_CHANGE.equals(action)) {
                onOrgSettingsChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeStatusBar();
    }

    /**
     * Colours the status bar; screens with a coloured title bar override this.
     */
    public void changeStatusBar() {
        StatusBarHelper.setDefaultStatusBar(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ErrorHandler.ACTION_TOKEN_EXPIRE);
        filter.addAction(BroadcastActions.ACTION_SHOW_TOAST);
        filter.addAction(ACTION_ORG_SETTINGS_CHANGE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mAppReceiver, filter);

        if (AppSettings.isGestureHomeButtonStatus(this) && OrgManager.getInstance().isGestureCodeEnabled(this)
                && AccountManager.getInstance().isLogin(this)) {
            Intent intent = new Intent(ACTION_GESTURE_LOCK);
            intent.setPackage(getPackageName());
            if (null != intent.resolveActivity(getPackageManager())) {
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppReceiver);
    }

    /**
     * The sign-in expired: the user can only sign in again (the back key cannot close the
     * dialog) or leave.
     */
    void showTokenExpiredDialog() {
        if (null != mTokenExpiredDialog && mTokenExpiredDialog.isShowing()) {
            return;
        }
        mTokenExpiredDialog = new CommonAlertDialog(this, CommonAlertDialog.Style.SIMPLE)
                .setContentRes(R.string.error_token_expired)
                .setRightButtonTextRes(R.string.sign_in_again)
                .setLeftButtonTextRes(R.string.exit_app)
                .setPositiveListener(FlaggedEventForwarder.create(this, true))
                .setNegativeListener(StaticEventForwarder.getInstance());
        mTokenExpiredDialog.setCancelable(false);
        mTokenExpiredDialog.setOnKeyListener(DialogKeyListener.getInstance());
        mTokenExpiredDialog.show();
    }

    /**
     * Confirmed a dialog that sends the user back through the start of the app; with
     * clearLogin the user is signed out first.
     */
    void handleFlaggedDialogConfirm(boolean clearLogin, DialogCallbacks dialogCallbacks) {
        if (clearLogin) {
            AtworkApplication.clearData();
        }
        restartApp(this);
    }

    /**
     * Leaving from the sign-in dialog: the user is signed out and the app's screens close.
     */
    static void onDialogCancel(DialogCallbacks dialogCallbacks) {
        AtworkApplication.clearData();
        Activity activity = findActivity(((Dialog) dialogCallbacks).getContext());
        if (null != activity) {
            activity.finishAffinity();
        }
    }

    /**
     * Dialogs with this key listener cannot be closed with the back key.
     */
    static boolean onDialogKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_BACK == keyCode;
    }

    /**
     * The org settings changed. When the current org no longer admits the user, the user is told
     * and, on confirming, routed again from the start of the app.
     */
    void onOrgSettingsChanged() {
        String orgCode = OrgManager.getInstance().getCurrentOrgCode(this);
        if (!TextUtils.isEmpty(orgCode) && OrganizationSettingsCache.getInstance().isRestricted(orgCode)) {
            new CommonAlertDialog(this, CommonAlertDialog.Style.SIMPLE)
                    .setContentRes(R.string.org_access_disabled)
                    .hideLeftButton()
                    .setPositiveListener(EventForwarder.create(this))
                    .show();
        }
    }

    void handleDialogConfirm(DialogCallbacks dialogCallbacks) {
        restartApp(this);
    }

    /**
     * The outcome of a background job started from this screen: a failure is shown.
     */
    void handleCallbackResult(CallbackResult result) {
        if (!result.success && !TextUtils.isEmpty(result.message)) {
            ToastUtils.showToast(result.message);
        }
    }

    /**
     * The chat this screen works on is no longer usable (the discussion was dismissed or the user
     * removed from it): says so, then closes the screen, or closes it at once when silent.
     */
    public void handleSessionInvalid(int messageResId, boolean silent) {
        if (silent || isFinishing()) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(messageResId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                .show();
    }

    /**
     * Starts the app again from its launcher screen, closing every screen open now.
     */
    static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (null != intent) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finishAffinity();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
