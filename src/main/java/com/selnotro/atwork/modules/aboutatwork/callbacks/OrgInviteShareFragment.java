/*
 * Lists ways to invite people to the current organization and shows which organization that is.
 * After the view is built, loadData fills the list from string and icon resource arrays and
 * asynchronously loads the current organization and the count of related organizations. The first
 * result sets the name label and currentOrg, and the second decides whether the switch link
 * appears. Switching loads the stored organization list into a dialog whose choice replaces
 * currentOrg, and tapping a list item uses currentOrg either to build a chat invite for the host
 * OrgInviteShareActivity to share or to open a QR invite page in a web view.
 */
package com.selnotro.atwork.modules.aboutatwork.callbacks;

import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.db.service.dao.OrganizationDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.qrcode.QrCodeService;
import com.selnotro.atwork.cache.OrganizationCache;
import com.selnotro.atwork.component.OrgSwitchDialog;
import com.selnotro.atwork.helper.OrgSettingsManager;
import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksCopyrights;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.LoginUser;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.modules.aboutatwork.activity.OrgInviteShareActivity;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.common.adapter.CommonArrayAdapter;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class OrgInviteShareFragment extends BaseFragment {

    private View mLayout;

    private ImageView backView;
    private TextView titleView;
    private ListView listView;
    private TextView orgNameView;
    private TextView switchView;
    private TextView copyrightView;

    /**
     * Obtained in loadData and held while the adapter uses it; recycled in onDestroy.
     */
    private TypedArray inviteIcons;
    private String[] inviteItems;

    /**
     * The organization the invite actions act on, set by showOrganization and replaced by
     * onOrgSwitched.
     */
    private Organization currentOrg;

    private CommonArrayAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_share_invite, container, false);
        bindViews(view);
        setListeners();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView has bound the views that loadData writes to.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A TypedArray is a shared resource that has to be recycled once it is no longer needed;
        // the icons are released here, at destroy, because the adapter reads them while the list
        // is shown.
        inviteIcons.recycle();
    }

    private void bindViews(View view) {
        mLayout = view.findViewById(R.id.org_share_invite_layout);

        backView = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleView = (TextView) view.findViewById(R.id.title_bar_common_title);
        listView = (ListView) view.findViewById(R.id.lw_org_invite);
        orgNameView = (TextView) view.findViewById(R.id.tv_org_name);
        switchView = (TextView) view.findViewById(R.id.tv_switch);
        copyrightView = (TextView) view.findViewById(R.id.tv_about_copyright_common);
    }

    private void loadData() {
        // The item strings also serve as the keys that onItemClicked matches against R.string
        // values, so changing an array entry changes which action its row triggers.
        inviteItems = getResources().getStringArray(R.array.org_share_invite_array);
        inviteIcons = getResources().obtainTypedArray(R.array.org_share_invite_img_array);
        adapter = new CommonArrayAdapter(mActivity, inviteItems, inviteIcons);

        titleView.setText(R.string.org_invite_to_share);
        listView.setAdapter(adapter);
        listView.setDivider(null);

        copyrightView.setText(BeeWorksCopyrights.getCopyrightText(AtworkApplication.appContext));

        // Both loads report back through callbacks whose order of arrival this code does not fix;
        // each callback touches only its own view.
        OrganizationManager.getInstance().loadCurrentOrganization(getActivity(), new OrganizationManager.OrganizationCallback() {
            @Override
            public void onOrganizationReady(Organization organization) {
                showOrganization(organization);
            }
        });
        // The count is requested for the org code that OrgManager reports as current at load time;
        // a later switch does not refresh it.
        OrganizationCache.getInstance().loadOrgRelationCount(OrgManager.getInstance().getCurrentOrgCode(getActivity()), new OrganizationCache.CountCallback() {
            @Override
            public void onCountLoaded(int count) {
                updateSwitchVisibility(count);
            }
        });

    }

    /**
     * Called from the loadCurrentOrganization callback; it reads organization.mName directly, so
     * that callback must deliver a non-null organization.
     */
    void showOrganization(Organization organization) {

        orgNameView.setText(organization.mName);

        currentOrg = organization;
    }

    void updateSwitchVisibility(int count) {

        // Example: a count of 0 or 1 hides the switch link because there is nothing else to switch
        // to; a count of 2 or more shows it.
        if (1 >= count) {
            switchView.setVisibility(View.GONE);

        } else {
            switchView.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners() {
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list,
                        "com/selnotro/atwork/modules/aboutatwork/fragment/OrgInviteShareFragment$$Lambda$3", "onClick",
                        "onClick(Landroid/view/View;)V");
                OrgInviteShareFragment.this.onBackClicked(v);
            }
        });
        switchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list,
                        "com/selnotro/atwork/modules/aboutatwork/fragment/OrgInviteShareFragment$$Lambda$4", "onClick",
                        "onClick(Landroid/view/View;)V");
                OrgInviteShareFragment.this.onSwitchClicked(v);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Object> list = new ArrayList<>();
                list.add(parent);
                list.add(view);
                list.add(Integer.valueOf(position));
                list.add(Long.valueOf(id));
                MobileDispatcher.monitorListener(list,
                        "com/selnotro/atwork/modules/aboutatwork/fragment/OrgInviteShareFragment$$Lambda$5", "onItemClick",
                        "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
                OrgInviteShareFragment.this.onItemClicked(parent, view, position, id);
            }
        });
    }

    void onBackClicked(View v) {
        onBackPressed();
    }

    void onSwitchClicked(View v) {

        // The callback's first data element is taken to be the organization list; onOrgListLoaded
        // casts it without a check.
        OrganizationManager.getInstance().storeOrganizationRecord(getActivity(), new OrganizationDao.Callback() {
            @Override
            public void onResult(Object... data) {
                onOrgListLoaded(data);
            }
        });
    }

    void onOrgListLoaded(Object[] data) {

        // A null result or an empty list returns without showing a dialog, so tapping switch then
        // has no visible effect.
        if (null == data) {
            return;
        }
        List<Organization> orgs = (List<Organization>) data[0];
        if (CollectionUtils.isEmpty(orgs)) {
            return;
        }

        // A new dialog is created for each tap, and the listener captures this instance so that
        // onOrgSwitched can dismiss it.
        final OrgSwitchDialog dialog = new OrgSwitchDialog();
        dialog.setTitle(0, getString(R.string.switch_orgs));
        dialog.setOrgList(orgs);
        dialog.setOrgSelectListener(new OrgSwitchDialog.OrgSelectListener() {
            @Override
            public void onOrgSelected(Organization org) {
                onOrgSwitched(dialog, org);
            }
        });
        dialog.show(getFragmentManager(), "org_switch");
    }

    void onOrgSwitched(OrgSwitchDialog dialog, Organization org) {
        dialog.dismiss();

        // Stored settings for the chosen org code are cleared through OrgSettingsManager; in this
        // fragment only the name label and currentOrg change, and the switch link keeps the
        // visibility loadData gave it.
        OrgSettingsManager.getInstance().clearOrgSettings(AtworkApplication.appContext, org.mOrgCode);

        orgNameView.setText(org.mName);

        currentOrg = org;
    }

    void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // The row is identified by its text, which is compared with resource strings below; a row
        // matching neither string does nothing.
        String item = (String) parent.getItemAtPosition(position);
        // The login user is read up front and captured for the asynchronous invite callback, which
        // puts the user's name in the summary.
        final LoginUser loginUser = AccountManager.getInstance().getLoginUser(mActivity);
        // Does nothing until currentOrg has been set by showOrganization or onOrgSwitched.
        if (null == currentOrg) {
            return;
        }
        if (getString(R.string.org_share_invite_member).equals(item)) {
            // The QR URL and the message fields both use currentOrg as it was when tapped.
            final Organization inviteOrg = currentOrg;
            QrCodeService.getInstance().requestOrgQrUrl(mActivity, inviteOrg.mOrgCode, new QrCodeService.UrlCallback() {
                @Override
                public void onUrlReceived(final String url) {
                    sendInvite(url, loginUser, inviteOrg);
                }

                void sendInvite(String url, LoginUser loginUser, Organization organization) {
                    // isAdded guards the callback because the URL can arrive after the fragment
                    // has left its activity, when getString and the activity cast would fail.
                    if (!isAdded()) {
                        return;
                    }
                    ChatMessage inviteMessage = new ChatMessage();
                    inviteMessage.url = url;
                    inviteMessage.coverMediaId = organization.mLogo;
                    // Example: for an organization named "Design", the title is the
                    // invite_you_to_join format filled with "Design", and the summary is the
                    // user's name followed by the summary format filled with "Design".
                    inviteMessage.title = String.format(getString(R.string.invite_you_to_join), organization.mName);
                    inviteMessage.summary = loginUser.mName + String.format(
                            getString(R.string.invite_to_join_org_summary), organization.mName);
                    inviteMessage.mOrgCode = organization.mOrgCode;
                    inviteMessage.mOrgOwner = organization.mOwner;
                    inviteMessage.mOrgAvatar = organization.mLogo;
                    inviteMessage.mOrgName = organization.mName;
                    inviteMessage.mOrgDomainId = organization.mDomainId;
                    ((OrgInviteShareActivity)mActivity).shareMessage(inviteMessage);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (!isAdded()) {
                        return;
                    }
                    // Failure only shows a toast; nothing is shared and currentOrg is unchanged.
                    ToastUtils.showToast(getString(R.string.get_org_qr_url_fail));
                }
            });
        } else if (getString(R.string.org_qrcode_invite_member).equals(item)) {
            // The org QR URL format is filled with the org code and the URL-encoded app name, so
            // spaces or non-ASCII characters in the name stay valid in the URL.
            String url = String.format(ApiConfig.getInstance().getOrgQrUrlFormat(), currentOrg.mOrgCode, Uri.encode(getString(R.string.app_name)));
            WebViewControlAction action = WebViewControlAction
                    .newAction().setUrl(url).setHideTitle(true);
            startActivity(WebViewActivity.createIntent(getActivity(), action));
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Closes the screen with no custom transition; the back icon reaches this through
        // onBackClicked.
        finish();

        return false;
    }

}
