/*
 * Dialog fragment that builds one OrgSwitchDialogItem row per organization when its view is
 * created. Callers set the title, list and listener before it is shown: setOrgList after the view
 * exists does not rebuild the rows, while setTitle also updates a title already on screen. Each
 * row's click listener is built from this dialog and its org. onOrganizationClick starts
 * VpnManager.connectVpn with a listener built the same way, and onVpnReady passes the org on to
 * the select listener if one is set.
 */
package com.selnotro.atwork.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;
import com.selnotro.theme.view.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's organizations with the current one marked. A tap first takes the VPN step of
 * the chosen org (VpnManager.connectVpn), and once that completes the listener gets the org.
 */
public class OrgSwitchDialog extends DialogFragment {

    /**
     * Null until setOrgSelectListener is called; a selection is then dropped without error.
     */
    private OrgSelectListener mListener;

    private String mTitle;

    /**
     * Never null, because setOrgList swaps a null argument for an empty list.
     */
    private List<Organization> mOrgList = new ArrayList<>();

    private TextView titleView;

    private LinearLayout orgLayout;

    public interface OrgSelectListener {
        void onOrgSelected(Organization organization);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No window title bar, since the layout carries its own title view.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout_ attributes on the layout's root are not applied.
        View rootView = inflater.inflate(R.layout.fragment_org_switch, null);
        setupViews(rootView);
        setCancelable(true);
        return rootView;
    }

    private void setupViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        orgLayout = (LinearLayout) view.findViewById(R.id.org_switch_layout);
        titleView.setText(mTitle);

        // The current org code is matched against each org ignoring case, so only that row gets
        // the selected mark and the theme's tab colour.
        String currentOrgCode = OrgManager.getInstance().getCurrentOrgCode(AtworkApplication.appContext);
        for (Organization org : mOrgList) {
            OrgSwitchDialogItem item = new OrgSwitchDialogItem(getContext());
            item.setOrgName(org.mName);
            // An empty current code marks no row as selected.
            if (!TextUtils.isEmpty(currentOrgCode) && currentOrgCode.equalsIgnoreCase(org.mOrgCode)) {
                item.setSelectImg(R.mipmap.org_switch_select);
                item.setTextColor(ThemeColors.getTabSelectedColor());
            } else {
                item.setSelectImg(R.mipmap.org_switch_no_select);
            }
            item.setSelectVisible(View.VISIBLE);
            item.setOnClickListener(OrganizationClickListener.of(this, org));
            orgLayout.addView(item);
        }

        // The last row drops its divider so the list does not end with a line; with no orgs
        // nothing is hidden.
        if (0 < orgLayout.getChildCount()) {
            ((OrgSwitchDialogItem) orgLayout.getChildAt(orgLayout.getChildCount() - 1)).hideLine();
        }
    }

    void onOrganizationClick(Organization organization, View view) {
        // The listener is not told here: the choice reaches it only through onVpnReady, once the
        // VPN step reports back.
        VpnManager.connectVpn(organization.mOrgCode, OrganizationVpnListener.of(this, organization));
    }

    void onVpnReady(Organization organization) {
        if (null != mListener) {
            mListener.onOrgSelected(organization);
        }
    }

    /**
     * A non-zero string resource wins over the text.
     */
    public void setTitle(int titleRes, String title) {
        // With 0 the text is used as given, even when it is null.
        if (0 != titleRes) {
            mTitle = AtworkApplication.appContext.getString(titleRes);
        } else {
            mTitle = title;
        }
        // Before onCreateView the title is only stored, and setupViews applies it later.
        if (null != titleView) {
            titleView.setText(mTitle);
        }
    }

    public void setOrgList(List<Organization> orgList) {
        // The list is kept as passed, not copied, and is read only when the view is built.
        mOrgList = null == orgList ? new ArrayList<Organization>() : orgList;
    }

    public void setOrgSelectListener(OrgSelectListener listener) {
        mListener = listener;
    }
}
