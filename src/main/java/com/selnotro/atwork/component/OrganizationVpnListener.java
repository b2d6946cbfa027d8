/*
 * VPN completion callback bound to one Organization. When the VPN work reports completion, it
 * calls OrgSwitchDialog.onVpnReady with that organization, so the dialog knows which choice to
 * continue with. Instances come from the of factory.
 */
package com.selnotro.atwork.component;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.modules.vpn.VpnListeners;

final class OrganizationVpnListener implements VpnListeners.CompletionCallback {
    private final OrgSwitchDialog dialog;
    private final Organization organization;

    private OrganizationVpnListener(final OrgSwitchDialog dialog, final Organization organization) {
        this.dialog = dialog;
        this.organization = organization;
    }

    public static VpnListeners.CompletionCallback of(final OrgSwitchDialog dialog, final Organization organization) {
        return new OrganizationVpnListener(dialog, organization);
    }

    @Override
    public void onComplete() {
        dialog.onVpnReady(organization);
    }
}
