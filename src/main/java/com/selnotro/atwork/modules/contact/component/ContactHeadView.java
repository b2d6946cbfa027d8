/*
 * Builds a header row for a section of the contact list. The constructor is private, so every
 * instance comes from one of three factories. One makes a plain header with a logo resource and a
 * title, one makes an organisation header that may offer a manager button, and one makes a
 * join-request header with a grey "applying" badge. Each factory inflates and themes the layout,
 * then calls one private setter, and every setter goes through setTitle. setTitle hides the status
 * view and retints it unless the header is applying, so any badge has to be shown after it. An
 * organisation header shows the status view only in NO_SELECT mode when the user manages that org;
 * tapping it opens the org management page in a web view.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrgApplyingCheckResponseJson;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.utils.ViewVisibilityUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.theme.view.ThemeColors;
import com.selnotro.theme.view.ThemeManager;

public class ContactHeadView extends RelativeLayout {
    private Organization org;
    private Context mContext;

    private ImageView headAvatar;
    private TextView  titleView;
    private View topView;
    private View bottomView;

    private ImageView moreView;
    private TextView statusView;

    /**
     * True only for headers made by createApplying. It stops refreshStatusColor from retinting the
     * grey badge.
     */
    private boolean applying = false;
    /**
     * Stays -1 until setApplyingInfo or setManagerAction assigns a string resource.
     */
    private int statusTextRes = -1;

    private ContactHeadView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    /**
     * Passing -1 as logoRes hides the avatar instead of loading an image.
     */
    public static ContactHeadView create(Context context, int logoRes, String title) {
        ContactHeadView contactHeadView = new ContactHeadView(context);
        contactHeadView.setHeadInfo(logoRes, title);

        return contactHeadView;
    }

    public static ContactHeadView createWithOrg(Context context, UserSelectActivity.SelectMode selectMode, Organization org) {
        ContactHeadView contactHeadView = new ContactHeadView(context);
        contactHeadView.setOrgInfo(org.mLogo, org.mName, selectMode, org);
        // getOrg returns this field; setManagerAction receives org as a parameter and does not
        // read the field.
        contactHeadView.org = org;
        return contactHeadView;
    }


    public static ContactHeadView createApplying(Context context, OrgApplyingCheckResponseJson.OrgApplyingItem applyingItem) {
        ContactHeadView contactHeadView = new ContactHeadView(context);
        contactHeadView.setApplyingInfo(applyingItem.orgLogo, applyingItem.orgName);
        return contactHeadView;
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_contact_item_head, this);
        headAvatar = (ImageView) view.findViewById(R.id.contact_list_head_avatar);
        titleView = (TextView) view.findViewById(R.id.contact_list_head_title);

        moreView = (ImageView) view.findViewById(R.id.contact_list_head_more);
        statusView = (TextView) view.findViewById(R.id.btn_status);
        topView = view.findViewById(R.id.item_topview);
        bottomView = view.findViewById(R.id.iv_line_chat_contact);

        // Theme colours are applied once to the freshly inflated views.
        ThemeManager.getInstance().applyThemeToViews((ViewGroup) view);

    }

    private void setApplyingInfo(String avatar, String title) {
        // Set before setTitle so that refreshStatusColor, called inside setTitle, skips the tint
        // and keeps the grey shape set below.
        applying = true;
        ImageLoader.displayImage(avatar, headAvatar, ImageLoader.defaultOptions());
        setTitle(title);

        // These steps come after setTitle, because setTitle hides the status view.
        statusTextRes = R.string.applying;
        statusView.setText(R.string.applying);
        statusView.setBackgroundResource(R.drawable.shape_common_gray);
        statusView.setVisibility(VISIBLE);
    }


    private void setOrgInfo(String logo, String title, UserSelectActivity.SelectMode selectMode, Organization org) {
        ImageLoader.displayImage(logo, headAvatar, ImageLoader.defaultOptions());
        setTitle(title);
        // Called after setTitle so the manager button can become visible after setTitle has hidden
        // the status view.
        setManagerAction(selectMode, org);

    }

    private void setHeadInfo(int logoRes, String title) {
        // -1 is the marker for "no logo".
        if (-1 == logoRes) {
            headAvatar.setVisibility(GONE);
        } else {
            headAvatar.setImageResource(logoRes);
        }

        setTitle(title);

    }

    private void setTitle(String title) {
        // Every header starts with the status view hidden; callers that need a badge show it
        // afterwards.
        statusView.setVisibility(GONE);

        titleView.setText(title);
        refreshStatusColor();
    }

    public Organization getOrg() {
        return org;
    }

    public void refreshStatusColor() {
        if (!applying) {
            // Skipped for applying headers; otherwise the status background is tinted with the
            // theme colour "c13".
            ThemeManager.getInstance().tintDrawable(statusView.getBackground(), ThemeColors.getColor("c13"));
        }
    }

    private void setManagerAction(UserSelectActivity.SelectMode selectMode, Organization org) {
        if (null == org) {
            return;
        }

        // Any select mode other than NO_SELECT leaves the status view hidden.
        if (!selectMode.equals(UserSelectActivity.SelectMode.NO_SELECT)) {
            return;
        }


        // The status view appears only when the org reports the current user as a manager.
        boolean show = org.isManager(getContext());

        if(show) {
            statusTextRes = R.string.manager;
            statusView.setVisibility(VISIBLE);

            // The listener carries this view and the org, and routes taps to onManagerClick.
            statusView.setOnClickListener(ContactHeadClickListener.create(this, org));
        }
    }

    void onManagerClick(Organization org, View view) {
        // The org code is substituted into the org-management URL template from ApiConfig with
        // String.format.
        String url = String.format(ApiConfig.getInstance().getOrgManageUrl(), org.mOrgCode);
        WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(url).setNeedShare(false);
        // Uses the context captured in the constructor to launch the web view.
        Intent intent = WebViewActivity.createIntent(mContext, webViewControlAction);
        mContext.startActivity(intent);
    }


    private void setColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * Toggles the divider below the header.
     */
    public void setBottomDividerVisible(boolean visible) {
        ViewVisibilityUtils.setVisible(bottomView, visible);
    }

    /**
     * Toggles the blank spacer above the header.
     */
    public void setTopBlankViewVisible(boolean visible) {
        ViewVisibilityUtils.setVisible(topView, visible);
    }
}
