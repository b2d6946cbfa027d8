/*
 * A single search-result row that both renders and handles taps for many kinds of ShowListItem.
 * bind stores the item and keyword, then refresh picks a branch by runtime type to fill the
 * avatar, title and info text. It shows the arrow only for App items and colors the first keyword
 * match. A tap routes through the same kind of type checks to a chat, profile, call selection, app
 * launch, email chat or bing detail screen, then sends a local broadcast. The mode passed at
 * construction decides whether a user row opens a profile or a call selection.
 */
package com.selnotro.atwork.modules.search.component;

import com.selnotro.atwork.infrastructure.utils.AudioRouteUtils;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.support.FeatureConfig;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.app.SystemApp;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.builder.ChatItemBuilder;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.util.ContactAvatarHelper;
import com.selnotro.atwork.modules.search.fragment.SearchFragment;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.utils.CameraUtil;
import com.selnotro.atwork.utils.DisplayNameUtils;
import com.selnotro.atwork.utils.EmailUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.atwork.utils.ViewAnimUtil;

import java.util.ArrayList;

public class SearchListItemView extends RelativeLayout {


    private View rootView;
    private ImageView avatarView;
    private ImageView arrowView;
    private TextView mTitleView;
    private TextView infoView;
    private ImageView selectView;
    private ShowListItem item;
    private String keyword;
    /**
     * Null when the attribute constructor is used; openUser then takes the non-DEFAULT branch,
     * because DEFAULT.equals(null) is false.
     */
    private SearchFragment.Mode mode;

    /**
     * The mode is assigned after the listeners are set, which works because it is read only when a
     * click arrives.
     */
    public SearchListItemView(Context context, SearchFragment.Mode mode) {
        super(context);
        this.initViews();
        this.initListeners();
        ViewAnimUtil.scaleHeightDefault(this.rootView);
        this.mode = mode;
    }

    public SearchListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
        ViewAnimUtil.scaleHeightDefault(this.rootView);
        this.initListeners();
    }

    private void initListeners() {
        setOnClickListener(view -> onItemClick(view));
    }

    /**
     * The instanceof checks run top to bottom and the first match wins, so a subtype placed after
     * its parent type would never reach its own branch.
     */
    void onItemClick(View view) {
        // The row must live in an Activity context; any other context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) getContext();
        if (item instanceof Discussion) {
            Discussion discussion = (Discussion) item;

            ChatItemBuilder chatItem = ChatItemBuilder.fromListItem(SessionType.Discussion, discussion);

            // The session is registered with ChatDataStore before ChatDetailActivity starts, and
            // the intent carries only the discussion id.
            ChatDataStore.getInstance().enterSession(chatItem);


            getContext().startActivity(ChatDetailActivity.getIntent(getContext(), discussion.mDiscussionId));
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else if (item instanceof Employee) {


            // Employee rows hold only ids, so the full User is fetched by userId and domainId
            // before openUser runs. Nothing opens if the fetch fails; the error code and message
            // go to ErrorHandler instead.
            Employee employee = (Employee) item;
            /**
             * 自行获取个人用户头像等信息
             */
            UserManager.getInstance().fetchUserById(getContext(), employee.userId, employee.domainId, new UserApi.UserCallback() {
                @Override
                public void onSuccess(@NonNull User user) {
                    openUser(activity, user);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });
        } else if (item instanceof User) {
            openUser(activity, (User) item);
        } else if (item instanceof SearchMessageItem) {
            SearchMessageItem searchMessageItem = (SearchMessageItem)item;
            // Opens the matched message's session at that message's id rather than at the top of
            // the chat.
            getContext().startActivity(ChatDetailActivity.newMessageIntent(getContext(), searchMessageItem.session.identifier, searchMessageItem.msgId));
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        } else if (item instanceof LightApp) {
            LightApp lightApp = (LightApp) item;
            CameraUtil.openApp(getContext(), lightApp);
        } else if(item instanceof ServiceApp){
            ServiceApp serviceApp = (ServiceApp) item;

            ChatItemBuilder chatItem = ChatItemBuilder.fromListItem(SessionType.Service, serviceApp)
                    .setOrgId(serviceApp.mOrgId);
            ChatDataStore.getInstance().enterSession(chatItem);

            getContext().startActivity(ChatDetailActivity.getIntent(getContext(), serviceApp.appId));
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else if (item instanceof NativeApp) {
            final NativeApp nativeApp = (NativeApp) item;
            // Launches the native app only if its package name is in the installed-package list;
            // otherwise a toast is shown and nothing opens.
            if (AtworkApplication.getInstalledPackages().contains(nativeApp.mPackageName)) {
                CameraUtil.openInstalledApp(getContext(), nativeApp.mPackageName, true, nativeApp);
            } else {
                ToastUtils.showToast(R.string.tip_search_app_not_installed);
            }
        } else if (item instanceof SystemApp) {
            SystemApp systemApp = (SystemApp) item;
            CameraUtil.openApp(getContext(), systemApp);
        } else if (item instanceof LocalApp) {
            final LocalApp localApp = (LocalApp) item;
            // Asks for WRITE_CONTACTS before the email chat opens.
            String[] permissions = new String[]{Manifest.permission.WRITE_CONTACTS};

            PermissionManager.getInstance().requestPermissions(activity, permissions, new PermissionCallback() {
                @Override
                public void onAllPermissionsGranted() {
                    EmailUtils.openEmailChat(activity, false, localApp);
                }

                @Override
                public void onPermissionDenied(String permissionResult) {
                    final CommonAlertDialog commonAlertDialog = KeyboardUtil.createPermissionDialog(activity, permissionResult);
                    // If the user denies the permission, a dialog explains why. When it is
                    // dismissed, the email chat opens anyway, but only if that dialog's cancelable
                    // flag is set.
                    commonAlertDialog.setOnDismissListener(DialogDismissListener.create(commonAlertDialog, activity, localApp));
                    commonAlertDialog.show();
                }
            });
        } else if (item instanceof SearchBingItem) {
            final SearchBingItem searchBingItem = (SearchBingItem) item;
            activity.startActivity(BingDetailActivity.newIntent(activity, searchBingItem.getToId()));
        } else if (item instanceof SearchMessageItem) {

        }

        // This broadcast is sent after every branch, even when no type matched. For the async
        // paths it goes out before the user fetch or permission callback has finished.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_handle_toast_input"));
    }

    /**
     * DEFAULT mode opens the personal-info screen. Any other mode, including null, starts a call
     * instead. That call is blocked with a toast while a system call or a VoIP meeting is in
     * progress; otherwise the current user is refreshed first.
     */
    private void openUser(Activity activity, User user) {
        if (SearchFragment.Mode.DEFAULT.equals(mode)) {
            // The intent is built with the application context but started from the view's
            // Activity context, so the transition override below applies to it.
            getContext().startActivity(PersonalInfoActivity.newIntent(getContext().getApplicationContext(), user));
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        } else {
            if (AudioRouteUtils.isInCall(AtworkApplication.appContext)) {
                ToastUtils.showToast(R.string.alert_is_handling_system_call);
                return;

            }

            if (VoipCallUtils.isHandlingVoipMeeting()) {
                ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
                return;
            }

            AtworkApplication.refreshCurrentUser(new UserApi.UserCallback() {
                @Override
                public void onSuccess(@NonNull User currentUser) {
                    // Both participants go to VoipSelectModeActivity in a fixed order: the tapped
                    // user first, then the refreshed current user.
                    ArrayList<User> users = new ArrayList<>();
                    users.add(user);
                    users.add(currentUser);
                    getContext().startActivity(VoipSelectModeActivity.newIntent(getContext().getApplicationContext(), users));
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });


        }
    }

    /**
     * The job line and selection checkmark are hidden once here, and no method shown here makes
     * them visible again.
     */
    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.component_contact_list_item, this);
        rootView = view.findViewById(R.id.rl_root);
        avatarView = (ImageView) view.findViewById(R.id.contact_list_item_avatar);
        mTitleView = (TextView) view.findViewById(R.id.contact_list_item_title);
        infoView = (TextView) view.findViewById(R.id.contact_list_item_info);
        selectView = (ImageView) view.findViewById(R.id.chat_list_select);
        arrowView = (ImageView)view.findViewById(R.id.iv_arrow);
        view.findViewById(R.id.contact_list_item_job).setVisibility(GONE);
        this.selectView.setVisibility(GONE);

    }

    /**
     * Rows are reused, so each branch sets the info view's visibility explicitly and no stale
     * state carries over. highlightInfo starts true and is turned off only for bing items, whose
     * info line is a name plus time.
     */
    public void refresh() {
        boolean highlightInfo = true;
        if (this.item instanceof Discussion) {

            // Clears the avatar tint only in dark mode. The User/Employee branch skips this call.
            clearAvatarColorFilter();

            final Discussion discussion = (Discussion) this.item;
            // The default group icon shows first, then AvatarLoader replaces it with the
            // discussion's own avatar.
            avatarView.setImageResource(R.mipmap.default_groupchat);
            mTitleView.setText(this.item.getTitle());
            AvatarLoader.showDiscussionAvatar(avatarView, discussion.mDiscussionId, true, true);
            infoView.setVisibility(GONE);
        } else if (this.item instanceof SearchMessageItem){
            clearAvatarColorFilter();

            SearchMessageItem searchMessageItem = (SearchMessageItem) this.item;
            final ChatSession session = searchMessageItem.session;

            // Loads both the avatar and the title from the session, so the title is not set
            // directly here.
            ContactAvatarHelper.loadAvatarByIdentifier(avatarView, mTitleView, session, true);

            infoView.setText(this.item.getInfo());
            infoView.setVisibility(VISIBLE);

        } else if (this.item instanceof User || this.item instanceof Employee) {

            ContactAvatarHelper.showItemAvatar(avatarView, mTitleView, this.item, false, true);
            // The info line shows only when the feature flag is on, the item is not a User (for
            // example an Employee), and its info text is non-empty.
            if (FeatureConfig.showSearchInfo && !(this.item instanceof User) && !(StringUtils.isEmpty(this.item.getInfo()))) {
                infoView.setText(this.item.getInfo());
                infoView.setVisibility(VISIBLE);
            } else {
                infoView.setVisibility(GONE);
            }
        } else if (this.item instanceof SearchBingItem) {
            clearAvatarColorFilter();
            SearchBingItem searchBingItem = (SearchBingItem) item;
            mTitleView.setText(searchBingItem.getTitle());

            String pattern = DateUtils.getMonthDayTimePattern(AtworkApplication.appContext);
            String formatDate = DateUtils.formatTime(searchBingItem.getTime(), pattern);
            final String preTime = "%s ";
            // The format is "%s " followed by the formatted time; with time text T it becomes "%s
            // T", and the name request receives it as its format.
            String timeFormat = preTime + formatDate;

            String targetId = searchBingItem.getTargetId();
            DisplayNameUtils.showName(ContactRequest.newRequest().setTextView(infoView).setTargetId(targetId).setUserId(searchBingItem.getId()).setDomainId(searchBingItem.getDomainId()).setFormat(timeFormat));

            AvatarLoader.showUserAvatar(avatarView, searchBingItem.getId(), searchBingItem.getDomainId(), true, true);
            infoView.setVisibility(VISIBLE);
            // The info text is a name plus time here, so it is not searched for the keyword.
            highlightInfo = false;
        } else if(this.item instanceof BingWithContactSearch) {
            clearAvatarColorFilter();
            infoView.setVisibility(VISIBLE);
            BingWithContactSearch params = (BingWithContactSearch) item;
            AvatarLoader.showUserAvatar(avatarView, params.getId(), params.getDomainId(), true, true);

            DisplayNameUtils.showName(ContactRequest.newRequest().setTextView(mTitleView).setUserId(params.getId()).setDomainId(params.getDomainId()));
            // Shows how many bing messages match this contact, using the count formatted into the
            // tip string.
            infoView.setText(getContext().getString(R.string.search_bing_with_contact_tip, params.mCount));
        } else {
            clearAvatarColorFilter();
            // Fallback for items with no dedicated branch (for example App types): the avatar
            // comes from getAvatar through ImageLoader, and -1 placeholder arguments go to
            // placeholderOptions.
            ImageLoader.displayImage(
                    this.item.getAvatar(),
                    avatarView,
                    ImageLoader.placeholderOptions(-1, -1));

            mTitleView.setText(this.item.getTitle());

            infoView.setVisibility(GONE);
        }

        // Arrow visibility is recomputed on every refresh because reused rows may change item
        // type.
        updateArrowVisibility();

        // Highlighting runs after the branch has set the text, because it rebuilds the text it
        // reads from the view.
        highlightKeyword(mTitleView);

        if (highlightInfo) {
            highlightKeyword(infoView);
        }


    }

    /**
     * The arrow is visible for every App subtype and hidden for everything else.
     */
    private void updateArrowVisibility() {
        if (item instanceof App) {
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.setVisibility(GONE);
        }
    }

    private void clearAvatarColorFilter() {
        if(AppConfig.getInstance().isDarkMode()) {
            avatarView.clearColorFilter();
        }
    }

    /**
     * Only the first case-sensitive match is colored, and existing styling is dropped because the
     * text is rebuilt from toString. For example, content "Team Alpha" with keyword "Alpha" gives
     * index 5 and end 10, coloring characters 5 to 9. The keyword must be non-null whenever the
     * text is non-empty, or indexOf throws. An empty keyword matches at 0 with a zero-length span.
     */
    private void highlightKeyword(TextView textView) {
        int bgColor = getContext().getResources().getColor(R.color.common_message_num_bg);
        String content = textView.getText().toString();
        if (StringUtils.isEmpty(content)) {
            return;
        }
        int index = content.indexOf(keyword);
        if (index == -1) {
            return;
        }
        int end = index + keyword.length();
        Spannable spannable = new SpannableString(content);
        spannable.setSpan(new ForegroundColorSpan(bgColor), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * Binding replaces the item and keyword together and redraws at once, so the title and info
     * always match the newest pair.
     */
    public void bind(ShowListItem item, String keyword) {
        this.item = item;
        this.keyword = keyword;
        this.refresh();
    }
}
