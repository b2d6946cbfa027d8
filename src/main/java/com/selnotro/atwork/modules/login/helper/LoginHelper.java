/*
 * Runs a login through LoginManager and then routes the user by domain settings and a login flow
 * step stored in OrgManager. On success, performLogin dismisses the loading indicator, calls
 * navigateAfterLogin, records the username, refreshes the current user and refreshes out-field
 * punch data. On failure, it either reveals the captcha through ViewShowRunnable or reloads the
 * captcha and reports the error. navigateAfterLogin can divert to password change; otherwise
 * navigateToHome chooses between gesture setup and MainActivity. Under FORCE, each routing method
 * writes the flow step that it reads.
 */
package com.selnotro.atwork.modules.login.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.domain.SwitchMode;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.orgsettings.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.utils.PackageUtils;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.login.listener.LoginCallback;
import com.selnotro.atwork.modules.login.service.LoginManager;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.OrgPunchHelper;

public class LoginHelper {
    /**
     * When true, it selects the password change branch whenever that mode is not DISABLED. It
     * starts false.
     */
    private static boolean sSkipMainRedirect = false;
    /**
     * When true, it selects the gesture input branch whenever gesture lock is not DISABLED. It
     * starts false.
     */
    private static boolean sSkipGestureLock = false;

    /**
     * The controller is dismissed on both outcomes. The captcha views are used only on failure,
     * and needRenewCaptcha reloads the image after any error except 201009.
     */
    public static void performLogin(Activity activity, String username, String password, String domain, LoadingController controller, View captchaView, ImageView captchaImageView, boolean needRenewCaptcha) {
        LoginManager loginManager = new LoginManager(activity);
        loginManager.login(username, password, domain, PackageUtils.getVersionName(AtworkApplication.appContext), new LoginCallback() {
            @Override
            public void onLoginResult(String platform, boolean needResetToken) {
                ImageLoader.initialize(activity);
                controller.dismiss();
                // This is read before addLoginUsername, so the first login with a username gives
                // false and leads to gesture setup in navigateToHome.
                boolean hasLoggedInBefore = AppSettings.containsLoginUsername(activity, username);
                navigateAfterLogin(activity, needResetToken, hasLoggedInBefore, password);
                AppSettings.addLoginUsername(activity, username);
                syncUserInfo(activity, username);
                OrgPunchHelper.refreshOutFieldPunch(activity);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                controller.dismiss();
                // 201009 only reveals and loads the captcha; it skips ErrorHandler.
                if (errorCode == 201009) {
                    showCaptcha(activity, captchaView, captchaImageView);
                } else {
                    if (needRenewCaptcha) {
                        loadCaptcha(captchaImageView);
                    }
                    ErrorHandler.handleError(ErrorHandler.ErrorType.Login, errorCode, errorMsg);
                }
            }
        });
    }

    public static void loadCaptcha(ImageView captchaImageView) {
        ApiConfig apiConfig = ApiConfig.getInstance();
        // Fills the configured pattern with the client id twice and the current time in
        // milliseconds, so each call requests a different URL.
        String captchaUrl = String.format(apiConfig.getCaptchaUrl(), AppConfig.CLIENT_ID, AppConfig.CLIENT_ID, System.currentTimeMillis());
        ImageLoader.displayImage(captchaUrl, captchaImageView, ImageLoader.defaultOptions());
    }

    private static void showCaptcha(final Activity activity, final View layoutCaptcha, final ImageView captchaImageView) {
        // View visibility must change on the UI thread; the runnable shows the layout and then
        // calls loadCaptcha.
        activity.runOnUiThread(ViewShowRunnable.create(layoutCaptcha, captchaImageView));
    }

    private static void syncUserInfo(final Activity activity, final String username) {
        UserManager.getInstance().refreshCurrentUser(activity, new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                // The typed username is stored lowercased, for example "Alice" becomes "alice",
                // next to the username the refreshed user carries.
                AccountManager.getInstance().saveLoginUser(activity, user.mUserId, user.mDomainId, username.toLowerCase(), user.mUsername, user.getShowName(), user.mAvatar);
                UserManager.getInstance().saveUser(user);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Password change takes priority. If its mode is not DISABLED and the skip flag is set, the
     * stored step is 0, or needResetToken is true, ChangePasswordActivity opens and navigateToHome
     * is skipped. Both paths finish the activity.
     */
    public static void navigateAfterLogin(Activity activity, boolean needResetToken, boolean hasLoggedInBefore, String password) {
        if (SwitchMode.DISABLED != DomainSettingsManager.getInstance().getPasswordChangeMode()) {
            boolean isOrganCode = 0 == OrgManager.getInstance().getLoginFlowStep(activity);
            if (sSkipMainRedirect || isOrganCode || needResetToken) {
                gotoChangePassword(activity, password, hasLoggedInBefore);
                activity.finish();
                // Under FORCE the step is set to 0, so the next call takes this branch again.
                if (SwitchMode.FORCE == DomainSettingsManager.getInstance().getPasswordChangeMode()) {
                    OrgManager.getInstance().setLoginFlowStep(activity, 0);
                }
                return;
            }
        }

        navigateToHome(activity, hasLoggedInBefore);
        activity.finish();
    }

    /**
     * Gesture lock DISABLED always leads to MainActivity. Otherwise, the skip flag, step 1 or a
     * first login opens gesture input. For example, a returning user at step 0 goes straight to
     * MainActivity.
     */
    public static void navigateToHome(Activity activity, boolean hasLoggedInBefore) {
        if (SwitchMode.DISABLED == DomainSettingsManager.getInstance().getGestureLockMode()) {
            gotoMainActivity(activity);
        } else {
            boolean isOrganCode = 1 == OrgManager.getInstance().getLoginFlowStep(activity);
            if (sSkipGestureLock || isOrganCode || !hasLoggedInBefore) {
                gotoGestureInput(activity);
                // Under FORCE the step becomes 1, so a returning user is also sent through gesture
                // input later.
                if (SwitchMode.FORCE == DomainSettingsManager.getInstance().getGestureLockMode()) {
                    OrgManager.getInstance().setLoginFlowStep(activity, 1);
                }
            } else {
                gotoMainActivity(activity);
            }
        }
    }

    public static void gotoMainActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        intent.putExtra("UPDATE", true);
        activity.startActivity(intent);
        // overridePendingTransition follows startActivity so the slide applies to this launch.
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void gotoChangePassword(Activity activity, String password, boolean hasLoggedInBefore) {
        // Passes the typed password and the earlier-login flag to ChangePasswordActivity in
        // INIT_CHANGE mode.
        activity.startActivity(ChangePasswordActivity.createIntent(activity, ChangePasswordActivity.Mode.INIT_CHANGE, password, hasLoggedInBefore));
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void gotoGestureInput(Activity activity) {
        // Passes mode 2 as is, and ACTION_FROM_LOGIN marks the intent.
        Intent intent = GestureCodeInputActivity.createIntent(activity, 2);
        intent.putExtra("ACTION_FROM_LOGIN", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
