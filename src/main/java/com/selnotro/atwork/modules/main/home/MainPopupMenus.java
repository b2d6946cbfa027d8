/*
 * Builds the floating-action menu for the chat and contact tabs of the main screen and carries out
 * the chosen entry. showMenuByTab picks a builder by tab name. Each builder assembles MainMenuItem
 * entries, leaving out those whose feature switch in VoipCallUtils, AppConfig or MeetingConfig is
 * off, and hands the list to MainFabAdapter. handleMenuItem then maps the tapped item's type to a
 * screen: web pages from ApiConfig or MeetingConfig URLs, user selection, QR scanning behind a
 * camera permission request, VoIP history or a new bing.
 */
package com.selnotro.atwork.modules.main.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.ChatTargetType;
import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.support.MeetingConfig;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.bing.activity.NewBingActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.adapter.MainFabAdapter;
import com.selnotro.atwork.modules.main.model.MainMenuItem;
import com.selnotro.atwork.modules.qrcode.activity.QrcodeScanActivity;
import com.selnotro.atwork.modules.voip.activity.VoipHistoryActivity;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MainPopupMenus {

    private static boolean sInitialized = false;

    /**
     * Tab names match case-insensitively, so "IM" also selects the chat menu; any other name
     * leaves the adapter's current items untouched.
     */
    public static void showMenuByTab(String tabName, MainFabAdapter mainFabAdapter) {
        if ("im".equalsIgnoreCase(tabName)) {
            showImMenu(mainFabAdapter);
        } else if ("contact".equalsIgnoreCase(tabName)) {
            showContactMenu(mainFabAdapter);
        }
    }

    /**
     * Items show in the order they are added: VoIP call, QR scan, add friend, group chat, new bing,
     * meeting.
     * A disabled feature is left out of the list rather than hidden.
     */
    public static void showImMenu(MainFabAdapter mainFabAdapter) {
        List<MainMenuItem> menuItems = new ArrayList<>();

        // Feature switches are read on every call, so a feature turned on or off shows up the next
        // time the menu is built.
        if (VoipCallUtils.isVoipEnabled(AtworkApplication.appContext)) {
            menuItems.add(MainMenuItem.newInstance()
                    .setType(MainMenuItem.MenuItemType.VOIP_CALL)
                    .setTitle(R.string.label_voip_meeting_chat_pop)
                    .setIcon(R.mipmap.icon_voip_conf));
        }

        // QR scan, group chat and new bing have no switch and are always added, so this list is
        // never empty.
        menuItems.add(MainMenuItem.newInstance()
                .setType(MainMenuItem.MenuItemType.SCAN_QR_CODE)
                .setTitle(R.string.qrcode)
                .setIcon(R.mipmap.icon_scan_qrcode_white));

        if (AppConfig.getInstance().isFriendEnabled()) {
            menuItems.add(MainMenuItem.newInstance()
                    .setType(MainMenuItem.MenuItemType.ADD_FRIEND)
                    .setTitle(R.string.add_new_friend)
                    .setIcon(R.mipmap.icon_new_friend_pop));
        }

        menuItems.add(MainMenuItem.newInstance()
                .setType(MainMenuItem.MenuItemType.NEW_DISCUSSION_CHAT)
                .setTitle(R.string.more_create_group_chat)
                .setIcon(R.mipmap.icon_groupchat));

        menuItems.add(MainMenuItem.newInstance()
                .setType(MainMenuItem.MenuItemType.NEW_BING)
                .setTitle(R.string.new_bing)
                .setIcon(R.mipmap.icon_bing_white));

        // Meeting goes last; handleMenuItem opens the MeetingConfig URL for it.
        if (MeetingConfig.isMeetingEnabled()) {
            menuItems.add(MainMenuItem.newInstance()
                    .setType(MainMenuItem.MenuItemType.MEETING_CALL)
                    .setTitle(R.string.video_meeting)
                    .setIcon(R.mipmap.icon_pop_more_start_meeting));
        }

        mainFabAdapter.setItems(menuItems);
    }

    /**
     * Contact tab entries in order: apply to join, create organization, add friend, group chat.
     * Only group chat is unconditional, so with all three switches off the menu holds that single
     * entry.
     */
    public static void showContactMenu(MainFabAdapter mainFabAdapter) {
        List<MainMenuItem> menuItems = new ArrayList<>();
        if (AppConfig.getInstance().isOrgApplyingEnabled()) {
            menuItems.add(MainMenuItem.newInstance()
                    .setType(MainMenuItem.MenuItemType.APPLY_TO_JOIN_ORG)
                    .setTitle(R.string.apply_organization)
                    .setIcon(R.mipmap.icon_apply_organization));
        }
        if (AppConfig.getInstance().isCreateOrgEnabled()) {
            menuItems.add(MainMenuItem.newInstance()
                    .setType(MainMenuItem.MenuItemType.CREATE_NEW_ORG)
                    .setTitle(R.string.create_organization)
                    .setIcon(R.mipmap.icon_create_organization));
        }
        if (AppConfig.getInstance().isFriendEnabled()) {
            menuItems.add(MainMenuItem.newInstance()
                    .setType(MainMenuItem.MenuItemType.ADD_FRIEND)
                    .setTitle(R.string.add_new_friend)
                    .setIcon(R.mipmap.icon_new_friend_pop));
        }
        menuItems.add(MainMenuItem.newInstance()
                .setType(MainMenuItem.MenuItemType.NEW_DISCUSSION_CHAT)
                .setTitle(R.string.more_create_group_chat)
                .setIcon(R.mipmap.icon_groupchat));
        mainFabAdapter.setItems(menuItems);
    }

    /**
     * menuItemType must not be null, since switching on a null enum throws NullPointerException; a
     * type with no case below does nothing.
     */
    public static void handleMenuItem(Activity activity, MainMenuItem.MenuItemType menuItemType) {
        switch (menuItemType) {
            case SCAN_QR_CODE:
                startQrScan(activity);
                break;
            case MEETING_CALL:
                // The meeting page hides the web view title and turns sharing off; the URL is read
                // from MeetingConfig at tap time.
                activity.startActivity(WebViewActivity.createIntent(activity, WebViewControlAction.newAction().setUrl(MeetingConfig.meetingInfo.mUrl).setNeedShare(false).setHideTitle(true)));
                break;
            case NEW_DISCUSSION_CHAT:

                // The login user is fetched asynchronously, so the selection screen opens only in
                // onSuccess; on failure ErrorHandler gets the code and message and nothing opens.
                AtworkApplication.getLoginUser(new UserApi.UserCallback() {
                    @Override
                    public void onSuccess(@NonNull User currentUser) {
                        List<User> additionalUsers = new ArrayList<>();
                        // The current user is the only additional user handed to the DISCUSSION
                        // selection.
                        additionalUsers.add(currentUser);

                        Intent selectIntent = UserSelectActivity.createSelectActionIntent(activity, UserSelectActivity.SelectAction.DISCUSSION, additionalUsers, MainActivity.TAG);
                        // Request code 1 marks this result for the activity's onActivityResult;
                        // VoipSelectUserCallback uses 2 for the VOIP selection.
                        activity.startActivityForResult(selectIntent, 1);
                        // The slide transition must follow startActivityForResult directly to
                        // apply to that launch.
                        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });

                break;
            case CREATE_NEW_ORG:
                // Create, apply and add-friend pages share one pattern: URL from ApiConfig, a
                // title matching the menu label, sharing off.
                String urlCreateOrg = ApiConfig.getInstance().getCreateOrgUrl();
                activity.startActivity(WebViewActivity.createIntent(activity, WebViewControlAction.newAction().setUrl(urlCreateOrg).setTitle(activity.getString(R.string.create_organization)).setNeedShare(false)));
                break;
            case APPLY_TO_JOIN_ORG:
                String urlApplyToJoinOrg = ApiConfig.getInstance().getApplyOrgUrl();
                activity.startActivity(WebViewActivity.createIntent(activity, WebViewControlAction.newAction().setUrl(urlApplyToJoinOrg).setTitle(activity.getString(R.string.apply_organization)).setNeedShare(false)));
                break;
            case NEW_BING:
                activity.startActivity(NewBingActivity.newIntent(activity, new BingSourceInfo(ChatTargetType.USER), null));
                break;
            case ADD_FRIEND:
                String urlAddFriend = ApiConfig.getInstance().getAddFriendUrl();
                activity.startActivity(WebViewActivity.createIntent(activity, WebViewControlAction.newAction().setUrl(urlAddFriend).setTitle(activity.getString(R.string.add_new_friend)).setNeedShare(false)));
                break;
            // The VoIP entry opens call history rather than placing a call.
            case VOIP_CALL:
                startVoipHistory(activity);
                break;
        }
    }


    private static void  startVoipHistory(Activity activity) {
        Intent voipHistoryIntent = VoipHistoryActivity.newIntent(activity);
        activity.startActivity(voipHistoryIntent);
    }

    /**
     * While a VoIP meeting is being handled the scanner is not opened and a toast explains why.
     * Otherwise camera permission is requested, the scanner starts only once it is granted, and a
     * denial is reported through KeyboardUtil.showPermissionDenied.
     */
    public static void startQrScan(final Activity activity) {
        if (VoipCallUtils.isHandlingVoipMeeting()) {
            ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
        } else {
            PermissionManager.getInstance().requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                @Override
                public void onAllPermissionsGranted() {
                    Intent intent = QrcodeScanActivity.newIntent(activity);
                    activity.startActivity(intent);
                }

                @Override
                public void onPermissionDenied(String deniedPermission) {
                    KeyboardUtil.showPermissionDenied(activity, deniedPermission);
                }
            });
        }
    }

    /**
     * Loads the animation resource on each call and starts it on the view at once.
     */
    public static void startFingerSlideAnimation(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_notice_finger_move));
    }
}
