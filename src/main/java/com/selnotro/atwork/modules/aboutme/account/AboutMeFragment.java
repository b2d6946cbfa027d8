/*
 * Runs the me tab, with state shared between the live instance and static entry points: onCreate
 * records this instance in sCurrent and registers a local refresh receiver, onViewCreated builds
 * the header and the MeFunctionsAdapter, and refreshView, reached from onResume, the receiver and
 * onRefreshData, binds the user and rebuilds the functions. sCachedUser keeps the shown user
 * across instances until clearCache runs; updateVpnStatus stores the VPN state and, through
 * runOnTab, updates whichever instance sCurrent holds on the main thread. Clicks on the header,
 * the org switch and the list rows go to their activities or loaders.
 */
package com.selnotro.atwork.modules.aboutme.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.helper.AppManager;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.modules.aboutatwork.activity.AboutAtWorkActivity;
import com.selnotro.atwork.modules.aboutme.activity.MyAccountActivity;
import com.selnotro.atwork.modules.aboutme.adapter.MeFunctionsAdapter;
import com.selnotro.atwork.modules.aboutme.manager.AboutMeManager;
import com.selnotro.atwork.modules.aboutme.model.AboutMeItem;
import com.selnotro.atwork.modules.aboutme.model.FunctionType;
import com.selnotro.atwork.modules.aboutme.model.ShortcutItem;
import com.selnotro.atwork.modules.dropbox.activity.DropboxActivity;
import com.selnotro.atwork.modules.main.home.MainFragmentHelper;
import com.selnotro.atwork.modules.setting.activity.SettingActivity;
import com.selnotro.atwork.modules.vpn.activity.VpnListActivity;
import com.selnotro.atwork.modules.wallet.activity.MyWalletActivity;
import com.selnotro.atwork.support.BaseTabFragment;
import com.selnotro.atwork.utils.CameraUtil;
import com.selnotro.atwork.utils.EmailUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The "me" tab: the login user (opening the account page), the org switch, and the functions
 * list (wallet, mail, app shortcuts, VPN, settings, about). Other parts ask it to refresh through
 * its static members, which reach the tab shown now.
 */
public class AboutMeFragment extends BaseTabFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = AboutMeFragment.class.getSimpleName();

    /**
     * The tab alive now; null when none is.
     */
    private static WeakReference<AboutMeFragment> sCurrent = new WeakReference<>(null);

    /**
     * The user shown last, kept across tab rebuilds until the org or the user changes.
     */
    private static User sCachedUser;

    /**
     * Lets runOnTab move work from any thread onto the main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ImageView avatarView;
    private TextView nameView;
    private TextView usernameView;
    private View switchOrgView;
    private ListView functionsList;
    private MeFunctionsAdapter adapter;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the fragment,
     * not its view; refreshView's own guard covers a broadcast while no view exists.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshView();
        }
    };

    /**
     * The VPN logged in or out: the state is stored and the switch shows it.
     */
    public static void updateVpnStatus(final boolean enabled) {
        // The state is saved first, whether or not a tab exists to show it.
        AccountManager.getInstance().setVpnEnabled(AtworkApplication.appContext, enabled);
        runOnTab(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                // Read inside the runnable, since a posted run may happen after the tab was
                // replaced or destroyed.
                AboutMeFragment fragment = sCurrent.get();
                if (null != fragment && null != fragment.adapter) {
                    // Ends the busy state and the loading on the adapter, then redraws the rows.
                    fragment.adapter.setVpnBusy(false);
                    fragment.adapter.dismissLoading();
                    fragment.adapter.notifyDataSetChanged();
                }
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }

    /**
     * The VPN settings changed (another VPN chosen): the VPN rows are built again.
     */
    public static void refreshVpnStatus() {
        AboutMeManager.refresh();
    }

    /**
     * Forgets the user shown, so that the next refresh loads it again.
     */
    public static void clearCache() {
        // With no cached user, the next refreshView asks AtworkApplication for the login user
        // instead of binding the stale one.
        sCachedUser = null;
    }

    private static void runOnTab(Runnable runnable) {
        // On the main thread the work runs at once, in order with the caller; from any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The newest instance wins: once a second tab is created, the static methods reach it, not
        // this one.
        sCurrent = new WeakReference<>(this);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(refreshReceiver, new IntentFilter(AboutMeManager.ACTION_REFRESH_ABOUT_ME));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_me, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleView = (TextView) view.findViewById(R.id.title_bar_main_title);
        // A tab title set on the tab takes the place of the default me text.
        titleView.setText(null == mTabTitle ? getString(R.string.me) : mTabTitle);
        avatarView = (ImageView) view.findViewById(R.id.iv_about_me_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_about_me_name);
        usernameView = (TextView) view.findViewById(R.id.tv_about_me_username);
        switchOrgView = view.findViewById(R.id.iv_about_me_switch_org);
        functionsList = (ListView) view.findViewById(R.id.lv_about_me_functions);

        view.findViewById(R.id.rl_about_me_header).setOnClickListener(this);
        switchOrgView.setOnClickListener(this);
        // Switching is offered only to a user of several orgs.
        MainFragmentHelper.bindVisibilityListener(mActivity, switchOrgView);

        adapter = new MeFunctionsAdapter(mActivity);
        functionsList.setAdapter(adapter);
        functionsList.setOnItemClickListener(this);
        adapter.registerVpnListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume calls refreshView, so changes made in screens opened from here show on
        // return.
        refreshView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(refreshReceiver);
        // Cleared only if it still points here: with tabs A then B created, destroying A leaves
        // sCurrent on B.
        if (sCurrent.get() == this) {
            sCurrent = new WeakReference<>(null);
        }
    }

    @Override
    public void onRefreshData() {
        // Dropping the cache first makes this refresh load the user anew.
        clearCache();
        refreshView();
    }

    /**
     * Shows the user (cached, or loaded) and rebuilds the functions list with the app shortcuts.
     */
    public void refreshView() {
        // Before onViewCreated the adapter is null, and after detaching isAdded is false; the
        // receiver or a static call can come at either time, and then nothing happens.
        if (null == adapter || !isAdded()) {
            return;
        }
        // A cached user binds at once, with no request.
        if (null != sCachedUser) {
            bindUser(sCachedUser);
        } else {
            AtworkApplication.getLoginUser(new UserApi.UserCallback() {
                @Override
                public void onSuccess(@NonNull User user) {
                    // Cached even if the fragment has detached, so the next tab skips the load;
                    // the callback may come after detaching, hence the second isAdded check.
                    sCachedUser = user;
                    if (isAdded()) {
                        bindUser(user);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // On failure the header keeps what it showed and nothing is cached, so the
                    // next refresh tries again.
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });
        }
        // The functions are rebuilt without waiting for the user load, from the app groups
        // AppManager returns in order.
        adapter.setAppGroups(AppManager.getInstance().groupAppsByOrder());
        adapter.refreshItems();
    }

    private void bindUser(User user) {
        nameView.setText(user.getShowName());
        usernameView.setText(user.mUsername);
        ImageLoader.displayImage(user.mAvatar, avatarView, ImageLoader.defaultPhotoOptions());
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/aboutme/fragment/AboutMeFragment", "onClick", "onClick(Landroid/view/View;)V");
        if (R.id.rl_about_me_header == v.getId()) {
            launchActivity(MyAccountActivity.newIntent(mActivity), true);
        } else if (R.id.iv_about_me_switch_org == v.getId()) {
            MainFragmentHelper.loadOrgList(mActivity, this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<Object> list = new ArrayList<>();
        list.add(parent);
        list.add(view);
        list.add(position);
        list.add(id);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/aboutme/fragment/AboutMeFragment", "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        // The row's type picks the action; a SHORTCUT row is also a ShortcutItem, whose appInfo
        // gives the app id to load.
        AboutMeItem item = adapter.getItemAt(position);
        FunctionType type = item.type;
        if (FunctionType.SETTING == type) {
            launchActivity(SettingActivity.newIntent(mActivity), true);
        } else if (FunctionType.ABOUT == type) {
            launchActivity(AboutAtWorkActivity.newIntent(mActivity), true);
        } else if (FunctionType.WALLET == type) {
            launchActivity(MyWalletActivity.newIntent(mActivity), true);
        } else if (FunctionType.DROPBOX == type) {
            launchActivity(DropboxActivity.newIntent(mActivity), true);
        } else if (FunctionType.MAIL == type) {
            EmailUtils.routeEmailEntry(mActivity, true);
        } else if (FunctionType.VPN_SETTING == type) {
            launchActivity(VpnListActivity.createIntent(mActivity), true);
        } else if (FunctionType.SHORTCUT == type) {
            // The org's shortcut app opens as its tile does (the app from the store or the server).
            AppManager.getInstance().loadAppDetail(mActivity, ((ShortcutItem) item).appInfo.appId, OrgManager.getInstance().getCurrentOrgCode(mActivity), new AppManager.OnAppLoadedCallback() {
                @Override
                public void onAppLoaded(@NonNull App app) {
                    // The loaded app opens through CameraUtil.openApp; a load failure goes to
                    // ErrorHandler, and nothing opens.
                    CameraUtil.openApp(mActivity, app);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }
}
