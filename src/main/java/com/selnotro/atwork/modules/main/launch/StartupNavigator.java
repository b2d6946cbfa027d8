/*
 * Decides where the app goes after its launch screen and posts that move on a caller's Handler
 * after a delay. navigate first checks the encryption version, then whether stored login info must
 * be cleared, then whether a user is logged in, and schedules either the main screen or a login
 * screen. The pending runnables and the handler sit in fields of a lazily created shared instance,
 * so cancel can later remove whichever task is still waiting.
 */
package com.selnotro.atwork.modules.main.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.helper.IesManager;
import com.selnotro.atwork.infrastructure.shared.CommonShareInfo;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AtworkConfig;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.utils.AtworkUtil;

/**
 * 启动路由
 */
public class StartupNavigator {

    public static StartupNavigator sInstance;
    public Runnable mMainStartTask;
    public Runnable mLoginStartTask;
    public Handler mHandler;


    private StartupNavigator() {
    }

    /**
     * Creates the instance on first call only, so every caller shares the same task and handler
     * fields.
     */
    public static StartupNavigator getInstance() {
        if (sInstance == null) {
            sInstance = new StartupNavigator();
        }
        return sInstance;
    }

    public void navigate(final Activity activity, Handler handler, long delay) {
        if (AtworkUtil.isEncryptVersionValid(activity)) {

            // When this is true, account data is wiped and the login task runs with logout true,
            // which makes createLoginIntent return the account-switch intent with false.
            boolean cold =  CommonShareInfo.getInstance().needClearLoginInfo(activity);
            if (cold) {
                AccountManager.getInstance().clear(activity);

                scheduleLaunch(activity, handler, delay, true);

            } else if (AccountManager.getInstance().isLogin(activity)) {
                scheduleMain(activity, handler, delay);

            } else {
                scheduleLaunch(activity, handler, delay, false);
            }

        } else {
            // the encrypt version changed, the stored login info has to be reset
            new CommonAlertDialog(activity, CommonAlertDialog.Style.SIMPLE)
                    .setContentRes(R.string.encrypt_version_change_tip)
                    .hideLeftButton()
                    .blockBackKey()
                    .setPositiveListener(new DialogCallbacks.PositiveListener() {
                        @Override
                        public void onAction(DialogCallbacks callbacks) {
                            // Runs only from the positive button; the left button is hidden and
                            // back is blocked, so this is the dialog's only exit.
                            resetAndNavigate(activity, handler, delay, callbacks);
                        }
                    }).show();
        }
    }

    /**
     * Clearing comes before scheduling, so the login screen starts from an empty account state.
     */
    void resetAndNavigate(final Activity activity, Handler handler, long delay, DialogCallbacks callbacks) {
        AccountManager.getInstance().clear(activity);

        scheduleLaunch(activity, handler, delay, true);
    }


    /**
     * Removes both tasks from the last handler used; a task that has already run is not affected.
     */
    public void cancel() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mMainStartTask);
            mHandler.removeCallbacks(mLoginStartTask);
        }
    }

    private void scheduleMain(final Activity activity, Handler handler, long delay) {
        mMainStartTask = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(activity, MainActivity.class);
                activity.startActivity(intent);
                // Finishing the launch activity keeps it off the back stack once the main screen
                // is shown.
                activity.finish();
            }
        };

        // The handler must be non-null; it is kept so cancel can remove this task.
        mHandler = handler;
        mHandler.postDelayed(mMainStartTask, delay);
    }

    private void scheduleLaunch(final Activity activity, Handler handler, long delay, final boolean logout) {
        mLoginStartTask = new Runnable() {
            @Override
            public void run() {
                openLogin(activity, logout);
            }
        };

        mHandler = handler;
        mHandler.postDelayed(mLoginStartTask, delay);
    }


    /**
     * A null activity does nothing; otherwise the login screen opens and the current activity
     * finishes.
     */
    public static void openLogin(Activity activity, boolean isClearLoginInfo) {
        if (null != activity) {
            activity.startActivity(createLoginIntent(activity, isClearLoginInfo));
            activity.finish();

        }
    }


    private static Intent createLoginIntent(Context context, boolean isClearLoginInfo) {
        // Any one of these sends the user to a fresh account-switch login, for example a logout
        // request or no stored username.
        if (isClearLoginInfo || TextUtils.isEmpty(AccountManager.getInstance().getLoginUsername(context)) ||  !AtworkUtil.isEncryptVersionValid(context)) {
            return LoginActivity.newAccountSwitchIntent(context, false);
        }
        // With account switching enabled and a cached account, the switch screen opens with true;
        // otherwise the plain account login screen is used.
        if (AtworkConfig.ENABLE_ACCOUNT_SWITCH && IesManager.getInstance().getCachedAccount(context) != null) {
            return LoginActivity.newAccountSwitchIntent(context, true);
        }
        return LoginWithAccountActivity.newIntent(context);
    }

}
