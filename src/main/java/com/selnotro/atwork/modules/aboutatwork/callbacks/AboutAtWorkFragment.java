/*
 * Drives the about screen: onViewCreated binds the rows and asks for the org relation count,
 * onResume syncs the upgrade notice and developer row with stored state, and onClick routes each
 * row to its activity. Logo taps are counted in logoTaps, with a delayed reset posted on mHandler;
 * the fifth tap in a window posts a ShowPopupTask that opens a password popup,
 * checkDeveloperPassword authenticates the entry, and a DeveloperModeTask posted back on mHandler
 * reveals the developer row. developerPopup and developerMode are shared by these steps so that a
 * second popup does not open.
 */
package com.selnotro.atwork.modules.aboutatwork.callbacks;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.auth.AuthTasks;
import com.selnotro.atwork.cache.OrganizationCache;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.infrastructure.beeworks.AppHolder;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksCopyrights;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.PackageUtils;
import com.selnotro.atwork.modules.aboutatwork.activity.AppUpgradeActivity;
import com.selnotro.atwork.modules.aboutatwork.activity.FeedbackActivity;
import com.selnotro.atwork.modules.aboutatwork.activity.IntroFriendsActivity;
import com.selnotro.atwork.modules.aboutatwork.activity.OrgInviteShareActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * About the app: its version and the check for a newer one, feedback, recommending the app,
 * inviting colleagues to the org, and the copyright. Tapping the logo five times in a row opens
 * the developer popup; the user's password switches on the developer row (IES auto-login).
 */
public class AboutAtWorkFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Taps on the logo that open the developer popup, and the time they must fall within.
     */
    private static final int DEVELOPER_TAPS = 5;
    /**
     * With a 3000 ms window, taps at 0, 0.6, 1.2, 1.8 and 2.4 s open the popup; if the fifth lands
     * after 3 s, the reset has already zeroed the count and that tap becomes the first of a new
     * window.
     */
    private static final long TAP_WINDOW_MS = 3000;

    /**
     * Created with the fragment on the main thread, so the tap reset and developer-mode runnables
     * run there.
     */
    private final Handler mHandler = new Handler();

    private ImageView logoView;
    private View upgradeNoticeView;
    private View orgInviteLayout;
    private View developerLayout;
    private WorkplusSwitchCompat developerSwitch;
    /**
     * Non-null while the password popup is open, which stops further taps from opening another.
     */
    private DeveloperModePopupWindow developerPopup;

    private int logoTaps = 0;

    /**
     * Held only by this fragment instance, so a new about screen starts with the developer row
     * hidden.
     */
    private boolean developerMode = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_atwork, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.title_bar_common_title)).setText(getAboutTitle());
        view.findViewById(R.id.title_bar_common_back).setOnClickListener(this);
        logoView = (ImageView) view.findViewById(R.id.iv_about_logo);
        logoView.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_about_version)).setText(getString(R.string.version_name, PackageUtils.getVersionName(mActivity)));
        view.findViewById(R.id.rl_about_upgrade).setOnClickListener(this);
        upgradeNoticeView = view.findViewById(R.id.v_about_upgrade_notice);
        view.findViewById(R.id.rl_about_feedback).setOnClickListener(this);
        view.findViewById(R.id.rl_about_intro_friends).setOnClickListener(this);
        orgInviteLayout = view.findViewById(R.id.rl_about_org_invite);
        orgInviteLayout.setOnClickListener(this);
        developerLayout = view.findViewById(R.id.rl_about_developer);
        developerSwitch = (WorkplusSwitchCompat) view.findViewById(R.id.sw_about_developer);
        developerSwitch.setOnClickNotPerformToggle(AboutAtWorkSwitchListener.create(this));
        TextView copyrightView = (TextView) view.findViewById(R.id.tv_about_copyright);
        copyrightView.setText(BeeWorksCopyrights.getCopyrightText(mActivity));
        copyrightView.setOnClickListener(AboutAtWorkClickListener.getInstance());

        // Inviting colleagues needs an org.
        OrganizationCache.getInstance().loadOrgRelationCount(AccountManager.getInstance().getLoginUserId(mActivity), AboutAtWorkIndexListener.create(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on each resume, so a version stored by AppUpgradeActivity while the user was
        // away shows or hides the notice on return.
        upgradeNoticeView.setVisibility(AppSettings.isLatestAppVersionNewer(mActivity, PackageUtils.getVersionCode(mActivity)) ? View.VISIBLE : View.GONE);
        developerLayout.setVisibility(developerMode ? View.VISIBLE : View.GONE);
        // The switch mirrors the static AppConfig.isIesEnabled, which may have changed since the
        // view was built.
        developerSwitch.setChecked(AppConfig.isIesEnabled);
    }

    private String getAboutTitle() {
        String brand = AppHolder.getInstance().config.brand.name;
        // A null brand name leaves just the about text.
        return getString(R.string.about) + (null == brand ? "" : brand);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // The clicked view, this class's path and the method signature go to the dispatcher before
        // the click is handled.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/aboutatwork/fragment/AboutAtWorkFragment", "onClick", "onClick(Landroid/view/View;)V");
        int id = v.getId();
        if (R.id.title_bar_common_back == id) {
            onBackPressed();
        } else if (R.id.iv_about_logo == id) {
            onLogoTap();
        } else if (R.id.rl_about_upgrade == id) {
            // Passed manual as true, so the user gets a toast even when no newer version exists,
            // and a version put off before is offered again.
            launchActivity(AppUpgradeActivity.newIntent(mActivity, true), false);
        } else if (R.id.rl_about_feedback == id) {
            launchActivity(FeedbackActivity.newIntent(mActivity), true);
        } else if (R.id.rl_about_intro_friends == id) {
            launchActivity(IntroFriendsActivity.newIntent(mActivity), true);
        } else if (R.id.rl_about_org_invite == id) {
            launchActivity(OrgInviteShareActivity.newIntent(mActivity), true);
        }
    }

    /**
     * The copyright row tells the copyright holder.
     */
    static void onCopyrightClick(View view) {
        ToastUtils.showToast(AppHolder.getInstance().config.copyright.getTitle(view.getContext()));
    }

    void updateCount(int count) {
        // isAdded keeps a call after detaching from touching the view; a count of 0 hides the
        // invite row, and 1 or more shows it.
        if (isAdded()) {
            orgInviteLayout.setVisibility(0 < count ? View.VISIBLE : View.GONE);
        }
    }

    private void onLogoTap() {
        // Only the first tap of a window posts the reset; later taps while the popup is open or
        // developer mode is on keep counting until that reset.
        if (0 == logoTaps) {
            // The taps count within one window from the first one.
            mHandler.postDelayed(AboutAtWorkTapResetRunnable.create(this), TAP_WINDOW_MS);
        }
        logoTaps++;
        if (DEVELOPER_TAPS <= logoTaps && !developerMode && null == developerPopup) {
            // Zeroed at once, so taps after the fifth cannot post a second popup before this one
            // has been shown and set developerPopup.
            logoTaps = 0;
            // Shown once the logo's window can hold the popup.
            logoView.post(AboutAtWorkShowPopupRunnable.create(new ShowPopupTask()));
        }
    }

    /**
     * The tap window ended: counting starts again.
     */
    void resetLogoTaps() {
        logoTaps = 0;
    }

    void onPopupDismiss() {
        developerPopup = null;
    }

    void onSwitchClick() {
        // The new value is the opposite of what the switch shows; setting it back on the switch
        // makes both agree. The flag is static, so it outlives this screen.
        AppConfig.isIesEnabled = !developerSwitch.isChecked();
        developerSwitch.setChecked(AppConfig.isIesEnabled);
    }

    /**
     * Opens the developer popup, which asks for the user's password.
     */
    class ShowPopupTask {
        void showDeveloperPopup() {
            // The runnable runs after a post, when the fragment may already be detached; then no
            // popup opens.
            if (!isAdded()) {
                return;
            }
            developerPopup = new DeveloperModePopupWindow(mActivity);
            // The dismiss listener hands onPopupDismiss the job of clearing developerPopup, so the
            // logo taps can open the popup again.
            developerPopup.setOnDismissListener(AboutAtWorkDismissListener.create(AboutAtWorkFragment.this));
            developerPopup.setListener(new DeveloperModePopupWindow.DeveloperPasswordListener() {
                @Override
                public void onPasswordEntered(String password) {
                    checkDeveloperPassword(password);
                }
            });
            developerPopup.showAtLocation(logoView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void checkDeveloperPassword(String password) {
        // AuthTasks checks the entered text; success posts a DeveloperModeTask to mHandler, so the
        // view change runs on the main thread.
        new AuthTasks(mActivity).authenticate(mActivity, password, new AuthTasks.AuthStatusCallback() {
            @Override
            public void onAuthenticated(boolean authenticated) {
                if (authenticated) {
                    mHandler.post(AboutAtWorkDeveloperModeRunnable.create(new DeveloperModeTask()));
                } else {
                    // A wrong password leaves the popup open for another try.
                    ToastUtils.showToast(R.string.input_login_pw_wrong);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // An error also leaves the popup open and developer mode off.
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    /**
     * The password was right: the popup closes and the developer row shows.
     */
    class DeveloperModeTask {
        void enableDeveloperMode() {
            // Set before the isAdded check, so if the view is gone now, a later onResume of this
            // instance still shows the developer row.
            developerMode = true;
            if (null != developerPopup) {
                developerPopup.dismiss();
            }
            if (isAdded()) {
                developerLayout.setVisibility(View.VISIBLE);
                developerSwitch.setChecked(AppConfig.isIesEnabled);
            }
        }
    }

    @Override
    protected boolean onBackPressed() {
        finish(true);
        return false;
    }
}
