/*
 * Builds the rows of a "me" function list and runs a VPN on/off switch shown in one of those rows.
 * refreshItems rebuilds the item list in a fixed order from config flags, organization settings
 * and the shortcut app groups. getView then binds each item to a recycled MeFunctionsItemView, and
 * fillItemView picks that row's notice badge. A click on the VPN switch does not toggle it: it
 * calls onVpnSwitchToggled, which sets vpnBusy, shows loading and starts a login or logout for the
 * configured VPN type. Results come back through the two listener inner classes, which hop to the
 * UI thread through small Runnable classes and mostly end in updateVpnState.
 */
package com.selnotro.atwork.modules.aboutme.adapter;

import com.selnotro.atwork.infrastructure.utils.PackageUtils;
import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;
import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeJson;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.listener.MeetingConnectionListener;
import com.selnotro.atwork.infrastructure.listener.MeetingEventListener;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.beeworks.AppHolder;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.model.app.AppListItem;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.AtworkConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.locale.LocaleUtils;
import com.selnotro.atwork.modules.aboutme.account.AboutMeFragment;
import com.selnotro.atwork.modules.aboutme.component.MeFunctionsItemView;
import com.selnotro.atwork.modules.aboutme.model.AboutMeItem;
import com.selnotro.atwork.modules.aboutme.model.FunctionType;
import com.selnotro.atwork.modules.aboutme.model.ShortcutItem;
import com.selnotro.atwork.modules.aboutme.model.SimpleItem;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.manager.UnreadNoticeCache;
import com.selnotro.atwork.modules.main.home.HomeHelper;
import com.selnotro.atwork.modules.vpn.callback.OpenVpnStateListener;
import com.selnotro.atwork.modules.vpn.connect.SangforVpnHelper;
import com.selnotro.atwork.modules.vpn.connect.VpnBaseHelper;
import com.selnotro.atwork.modules.vpn.connect.VpnHelper;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;
import com.selnotro.atwork.utils.CameraUtil;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.com.sxf_vpn.SxfVPNManager;

import de.blinkt.openvpn.core.s;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 我的功能相关Adapter
 */
public class MeFunctionsAdapter extends BaseAdapter {

    /**
     * The activity supplies strings and settings lookups, and it is also the target of
     * runOnUiThread for every VPN callback.
     */
    private Activity activity;
    private LoadingController loadingDialog;

    /**
     * Holds the ordered rows; getCount, getItemAt and getItemId all index straight into this list,
     * so a position is a list index.
     */
    private List<AboutMeItem> items = new ArrayList<>();
    /**
     * Because this is a TreeMap, shortcut groups come out in ascending key order when refreshItems
     * walks values().
     */
    private TreeMap<Integer, ArrayList<AppListItem>> appGroups = new TreeMap<>();

    public MeFunctionsAdapter(Activity activity) {
        super();
        this.activity = activity;

        // refreshItems uses activity but not loadingDialog, so the list can be built before the
        // dialog is created.
        refreshItems();
        loadingDialog = new LoadingController(activity);
    }

    /**
     * Only replaces the map; the shortcut rows change on the next refreshItems call.
     */
    public void setAppGroups(TreeMap<Integer, ArrayList<AppListItem>> appGroups) {
        this.appGroups = appGroups;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Rows are re-added in this order: wallet, circle, mail, dropbox, shortcuts, the VPN pair,
     * then setting and about. Setting and about are added unconditionally, so the list is never
     * empty after a refresh.
     */
    public void refreshItems() {
        items.clear();

        //钱包
        addWalletItem();

        //学友圈
        addCircleItem();

        //邮件和dropbox
        addMailAndDropboxItems();

        //快捷应用
        addAppShortcuts();

        //vpn
        addVpnItems();

        //设置相关
        addSettingAndAboutItems();

        notifyDataSetChanged();
    }

    private void addWalletItem() {
        // The row needs both the static config flag and the runtime AppConfig check to be true.
        if (AtworkConfig.walletEnabled && AppConfig.getInstance().isWalletEnabled()) {
            SimpleItem walletItem = SimpleItem.create()
                    .setType(FunctionType.WALLET).setTitle(activity.getString(R.string.wallet)).setIconRes(R.mipmap.icon_my_wallet);
            items.add(walletItem);
        }
    }

    private void addCircleItem() {
        // fillItemView repeats this same restriction check before it looks up the circle notice.
        if (OrganizationSettingsCache.getInstance().isRestricted(OrgManager.getInstance().getCurrentOrgCode(activity))) {
            SimpleItem simpleItem = SimpleItem.create()
                    .setType(FunctionType.CIRCLE).setTitle(activity.getString(R.string.college_circle)).setIconRes(R.mipmap.icon_x_dark_moments);
            items.add(simpleItem);
        }
    }

    private void addMailAndDropboxItems() {
        if (AppConfig.getInstance().isEmailEnabled()) {
            SimpleItem emailItem = SimpleItem.create()
                    .setType(FunctionType.MAIL).setTitle(activity.getString(R.string.my_email)).setIconRes(R.mipmap.icon_email);
            items.add(emailItem);
        }

        // Unlike the email check above, this reads a static constant rather than the AppConfig
        // instance.
        if (AppConfig.DROPBOX_ENABLED) {
            SimpleItem dropboxItem = SimpleItem.create()
                    .setType(FunctionType.DROPBOX).setTitle(activity.getString(R.string.my_dropbox)).setIconRes(R.mipmap.icon_dropbox);
            items.add(dropboxItem);
        }
    }

    private void addAppShortcuts() {
        // With no groups, only the shortcut rows are skipped; the rest of the list is still built.
        if (CollectionUtils.isEmpty(appGroups)) return;

        // Example: groups {1:[A,B], 2:[C]} add A, B and C in that order, and A and C get
        // showDagger false.
        for (List<AppListItem> appInfos : appGroups.values()) {
            for (int i = 0; i < appInfos.size(); i++) {
                AppListItem appInfo = appInfos.get(i);
                ShortcutItem item = new ShortcutItem();
                item.appInfo = appInfo;
                // Only the first app in each group turns showDagger off; the others keep
                // ShortcutItem's own default.
                if (i == 0) item.showDagger = false;
                items.add(item);
            }
        }
    }

    private void addVpnItems() {
        // Both VPN rows are added together or not at all. The setting row captures
        // VpnManager.getVpnName() here, so that text stays as it is until the next refresh.
        if (OrganizationSettingsCache.getInstance().isAutoJoin(OrgManager.getInstance().getCurrentOrgCode(AtworkApplication.appContext))) {
            SimpleItem vpnItem = SimpleItem.create()
                    .setType(FunctionType.VPN_OPEN).setTitle(activity.getString(R.string.sxf_vpn)).setIconRes(R.mipmap.icon_connect_switch);
            SimpleItem vpnSettingItem = SimpleItem.create()
                    .setType(FunctionType.VPN_SETTING).setTitle(activity.getString(R.string.config_vpn_setting))
                    .setIconRes(R.mipmap.icon_vpn_setting).setRightText(VpnManager.getVpnName());
            items.add(vpnItem);
            items.add(vpnSettingItem);
        }
    }

    private void addSettingAndAboutItems() {
        SimpleItem settingItem = SimpleItem.create()
                .setType(FunctionType.SETTING).setTitle(activity.getString(R.string.setting)).setIconRes(R.mipmap.icon_me_set);
        StringBuilder aboutName = new StringBuilder();
        aboutName.append(activity.getString(R.string.about));
        // The brand name is appended only when isVpnAvailable() is true; otherwise the title is
        // just the plain "about" string.
        if (isVpnAvailable()) {
            try {
                String configName = AppHolder.getInstance().config.brand.name;
                if (!TextUtils.isEmpty(configName)) {
                    aboutName.append(configName);
                } else {
                    aboutName.append("WorkPlus");
                }
            } catch (NullPointerException e) {
                aboutName.append("WorkPlus");
            }
        }
        SimpleItem aboutItem = SimpleItem.create()
                .setType(FunctionType.ABOUT).setTitle(aboutName.toString()).setIconRes(R.mipmap.icon_dark_me_info);
        items.add(settingItem);
        items.add(aboutItem);
    }

    private boolean isVpnAvailable() {
        // Both conditions are required: VPN must not be disabled in AtworkConfig, and the activity
        // must be in a Chinese locale.
        return !AtworkConfig.vpnDisabled && LocaleUtils.isChineseLocale(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public AboutMeItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item across a refreshItems call.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        // Views are reused when given. Every view created here is a MeFunctionsItemView, which is
        // what the cast below relies on.
        if (itemView == null) {
            itemView = new MeFunctionsItemView(activity);
        }

        MeFunctionsItemView item = (MeFunctionsItemView) itemView;
        AboutMeItem model = getItemAt(position);

        item.bindItem(model);

        fillItemView(item, model);

        // Every row other than VPN_OPEN gets setSwitchState(false, false), so a view recycled from
        // the VPN row does not carry its switch settings into another row.
        if (FunctionType.VPN_OPEN == model.type) {
            setupVpnSwitch(item);
        } else {
            item.setSwitchState(false, false);
        }

        return itemView;
    }

    /**
     * When a cached LightNoticeJson exists, setNotice applies it and the method returns early;
     * otherwise showNotice is called. An ABOUT row whose installed version code is not behind the
     * latest one, or any row whose branch condition fails, falls through to the final showNotice.
     */
    public void fillItemView(MeFunctionsItemView item, AboutMeItem model) {
        FunctionType type = model.type;

        if (FunctionType.ABOUT == type && AppSettings.isLatestAppVersionNewer(activity, PackageUtils.getVersionCode(activity))) {
            item.hideNotice();
        } else if (FunctionType.CIRCLE == type && OrganizationSettingsCache.getInstance().isRestricted(OrgManager.getInstance().getCurrentOrgCode(activity))) {
            LightNoticeJson notice = UnreadNoticeCache.getInstance().getNotice(UnreadNoticeCache.getInstance().getFoundColleagueAction(activity));
            if (null != notice) {
                item.setNotice(notice);
                return;
            }
            item.showNotice();
        } else if (FunctionType.MAIL == type && AppConfig.getInstance().isEmailEnabled()) {
            LightNoticeJson notice = UnreadNoticeCache.getInstance().getNotice(UnreadNoticeCache.getInstance().getEmailIdKey());
            if (null != notice) {
                item.setNotice(notice);
                return;
            }
            item.showNotice();
        } else if (FunctionType.SHORTCUT == type) {
            // A SHORTCUT type is assumed to come from a ShortcutItem built in addAppShortcuts. Its
            // notice is keyed by the shortcut session id together with the app id.
            ShortcutItem shortcutItem = (ShortcutItem) model;
            String appId = shortcutItem.appInfo.appId;
            LightNoticeJson notice = UnreadNoticeCache.getInstance().getNoticeForSession(HomeHelper.getShortcutSessionId(), appId);
            if (null != notice) {
                item.setNotice(notice);
                return;
            }
            item.showNotice();
        } else {
            item.showNotice();
        }
    }

    //<-----------------------------------------VPN-------------------------------------------------

    private SwitchCompat vpnSwitch;

    /**
     * Set to true by a switch click or a re-login start, and cleared by updateVpnState, the
     * Sangfor failure paths or setVpnBusy. setupVpnSwitch passes it to setSwitchState on every
     * bind.
     */
    private boolean vpnBusy = false;

    /**
     * This single instance is shared by vpnCallback, the SxfVPNManager registration and
     * loginOpenVpn.
     */
    private MeetingEventListener mOnVpnStatusChangeListener = new VpnStatusListener();

    /**
     * Maps MeetingEventListener callbacks to VPN outcomes: stop is auth success, user joined is an
     * error, user left is a disconnect, muted is auth failure and unmuted is logout. Each handler
     * is posted through runOnUiThread because it ends in notifyDataSetChanged, which Android
     * requires on the UI thread.
     */
    class VpnStatusListener implements MeetingEventListener {

        @Override
        public void onMeetingStart() {

        }

        @Override
        public void onMeetingStop() {
            activity.runOnUiThread(VpnAuthSuccessRunnable.create(this));
        }

        void handleAuthSuccess() {
            LogUtil.e("onAuth", "onAuthSuccess");
            updateVpnState(true);
        }

        @Override
        public void onUserJoined(String uid) {
            activity.runOnUiThread(VpnErrorRunnable.create(this));
        }

        void handleVpnError() {
            // The error dialog appears only while the About tab is selected, but the stored state
            // is set to off either way.
            if (isAboutTabShown(activity)) VpnBaseHelper.showAuthErrorDialog(activity);
            updateVpnState(false);
        }

        @Override
        public void onUserLeft(String uid) {
            activity.runOnUiThread(VpnDisconnectRunnable.create(this));
        }

        void handleVpnDisconnect() {
            if (isAboutTabShown(activity)) VpnBaseHelper.showAuthErrorDialog(activity);
            updateVpnState(false);
        }

        @Override
        public void onMuted() {
            activity.runOnUiThread(VpnAuthFailureRunnable.create(this));
        }

        void handleAuthFailure() {
            updateVpnState(false);
        }

        @Override
        public void onUnmuted() {
            activity.runOnUiThread(VpnLogoutRunnable.create(this));
        }

        void handleLogout() {
            LogUtil.e("OpenVPN", "logout");
            updateVpnState(false);
        }
    }

    private MeetingConnectionListener mOnVpnReLoginListener = new ReLoginListener();

    /**
     * Here onDisconnected means re-login succeeded, onReconnecting means it failed, and
     * onConnected means it started.
     */
    class ReLoginListener implements MeetingConnectionListener {

        @Override
        public void onDisconnected() {
            activity.runOnUiThread(ReLoginSuccessRunnable.create(this));
        }

        /**
         * vpnSwitch is the view from the last VPN-row bind, so it can be null if that row was
         * never drawn.
         */
        void handleReLoginSuccess() {
            LogUtil.e("VPN", "onReLoginSuccessful");
            //重连成功恢复开关的可点击性
            if (vpnSwitch != null) vpnSwitch.setClickable(true);
            updateVpnState(true);
        }

        @Override
        public void onReconnecting() {
            activity.runOnUiThread(ReLoginFailureRunnable.create(this));
        }

        void handleReLoginFailure() {
            LogUtil.e("VPN", "onReLoginFailed");
            //重连失败恢复开关的可点击性
            if (vpnSwitch != null) vpnSwitch.setClickable(true);
            updateVpnState(false);
        }

        @Override
        public void onConnected() {
            activity.runOnUiThread(ReLoginStartRunnable.create(this));
        }

        /**
         * Sets the row busy and blocks clicks without saving any VPN state; only a later success
         * or failure callback saves the state and makes the switch clickable again.
         */
        void handleReLoginStart() {
            LogUtil.e("VPN", "onStartReLogin");
            vpnBusy = true;
            //重连开始禁止点击vpn开关
            if (vpnSwitch != null) vpnSwitch.setClickable(false);
            dismissLoading();
            notifyDataSetChanged();
        }
    }

    /**
     * Java field initializers run in source order, so both listener fields above already exist
     * when this one is built.
     */
    private s.d vpnCallback = new OpenVpnStateListener(mOnVpnStatusChangeListener, mOnVpnReLoginListener);

    /**
     * 注册vpn回调监听器
     */
    public void registerVpnListeners() {
        //注册vpn回调, 用于登录
        s.b(vpnCallback);
        //注册vpn状态回调监听
        SxfVPNManager.getInstance().setOnVpnStatusChangeListener(mOnVpnStatusChangeListener);
        //注册重连监听
        SxfVPNManager.getInstance().setOnVpnReLoginListener(mOnVpnReLoginListener);
    }

    /**
     * Runs on every bind of the VPN row and keeps vpnSwitch pointing at the latest bound view. The
     * checked state comes from the stored AccountManager flag, and the no-toggle click listener
     * replaces the normal toggle.
     */
    public void setupVpnSwitch(MeFunctionsItemView item) {
        item.setSwitchState(true, vpnBusy);
        vpnSwitch = item.switchView;
        vpnSwitch.setChecked(AccountManager.getInstance().isVpnEnabled(AtworkApplication.appContext));
        item.switchView.setOnClickNotPerformToggle(SwitchClickListener.create(this, item));
    }

    /**
     * Since a click does not toggle the switch, isChecked() below still shows the stored state:
     * unchecked starts a login and checked starts a logout. The switch stays hidden and the
     * progress view stays visible until a later notifyDataSetChanged rebinds the row.
     */
    void onVpnSwitchToggled(MeFunctionsItemView item) {
        //每次点击前重新注册
        registerVpnListeners();
        vpnBusy = true;
        //显示ProgressBar
        item.progressView.setVisibility(View.VISIBLE);
        loadingDialog.show(false);
        //隐藏Switch
        item.switchView.setVisibility(View.GONE);
        //注销与登录
        if (!item.switchView.isChecked()) {
            loginVpn();
        } else {
            logoutVpn();
        }
    }

    public void dismissLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The result comes later through the listeners; a VPN type that is neither SANGFOR nor OPENVPN
     * starts nothing here.
     */
    public void loginVpn() {
        if (VpnType.SANGFOR == VpnManager.getVpnType()) {
            //登录深信服vpn
            loginSangfor();
        } else if (VpnType.OPENVPN == VpnManager.getVpnType()) {
            //登录OpenVPN
            loginOpenVpn();
        }
    }

    /**
     * Only the Sangfor path checks for a failure right away; every other outcome arrives through
     * the listener callbacks.
     */
    private void logoutVpn() {
        //注销
        if (VpnType.SANGFOR == VpnManager.getVpnType()) {
            logoutSangfor();
        } else if (VpnType.OPENVPN == VpnManager.getVpnType()) {
            VpnHelper.logout(activity);
        }
    }

    /**
     * 注销深信服vpn
     */
    private void logoutSangfor() {
        //如果注销失败
        if (!SxfVPNManager.getInstance().loginOut()) {
            //恢复vpn开关状态为普通状态
            vpnBusy = false;
            //更新状态
            notifyDataSetChanged();
            //提示注销失败
            ToastUtils.showToast(activity.getString(R.string.vpn_logout_fail));
            //禁用loading框
            dismissLoading();
        }
    }

    /**
     * 登录openVpn
     */
    private void loginOpenVpn() {
        // Passing the shared status listener makes OpenVPN results reach the same handlers as
        // Sangfor.
        VpnHelper.initOpenVpn(activity, mOnVpnStatusChangeListener);
    }

    /**
     * 登录深信服vpn
     */
    private void loginSangfor() {
        // A false result undoes the click: it prompts for the phone-state permission or shows a
        // toast, clears busy, dismisses loading and stores the VPN as off. On success, nothing
        // changes until a callback arrives.
        if (!SangforVpnHelper.initSangforVpn(activity)) {
            //初始化失败, 恢复开关的开关
            if (!PermissionManager.getInstance().hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                requestPhoneStatePermission();
            } else {
                ToastUtils.showToast(activity.getString(R.string.vpn_auth_error_by_others));
            }
            //恢复vpn开关状态为普通状态
            vpnBusy = false;
            //禁用loading框
            dismissLoading();
            //更新存储vpn状态
            AccountManager.getInstance().setVpnEnabled(activity, false);
            //更新状态
            notifyDataSetChanged();
        }
    }

    //vpn需要读取手机状态的权限
    public void requestPhoneStatePermission() {
        // With the left button hidden, the dialog offers only the positive action, and
        // AuthDialogListener sends that to the app settings screen.
        CommonAlertDialog dialog = KeyboardUtil.createPermissionDialog(activity, Manifest.permission.READ_PHONE_STATE);
        dialog.hideLeftButton();
        dialog.setContentText(activity.getString(R.string.require_auth_content_need_reload, activity.getString(R.string.app_name),
                activity.getString(R.string.auth_phone_state_name), PackageUtils.getAppName(activity)));
        dialog.setPositiveListener(AuthDialogListener.create(this));
        dialog.show();
    }

    /**
     * The callbacks argument is ignored.
     */
    void onAuthDialogCancel(DialogCallbacks dialogCallbacks) {
        //进入应用设置页面
        CameraUtil.openAppSettings(activity);
    }

    /**
     * The common end point for listener results: it clears busy, saves the given state, closes the
     * loading dialog and redraws so setupVpnSwitch shows the new state.
     */
    private void updateVpnState(boolean vpnEnabled) {
        //恢复普通状态
        vpnBusy = false;
        //固化vpn状态
        AccountManager.getInstance().setVpnEnabled(activity, vpnEnabled);
        //禁用loading框
        dismissLoading();
        //更新状态
        notifyDataSetChanged();
    }

    /**
     * Returns true only when the activity is a MainActivity whose selectedFragment is an
     * AboutMeFragment.
     */
    private boolean isAboutTabShown(Activity activity) {
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            LogUtil.e("selectedFragment", mainActivity.selectedFragment + "");
            if (mainActivity.selectedFragment instanceof AboutMeFragment) return true;
        }

        return false;
    }

    //>-----------------------------------------VPN-------------------------------------------------

    public void setVpnBusy(boolean vpnBusy) {
        // Only sets the flag; the row shows it the next time getView rebinds the VPN item.
        this.vpnBusy = vpnBusy;
    }
}
