/*
 * Links popup dismissal back to OrgInviteShareActivity: when the share popup closes, onDismiss
 * calls hideTransparentView so the dimming overlay shown with the popup is hidden again.
 */
package com.selnotro.atwork.modules.aboutatwork.activity;

import android.widget.PopupWindow;

final class OrgInviteDismissListener implements PopupWindow.OnDismissListener {
    private final OrgInviteShareActivity activity;

    private OrgInviteDismissListener(OrgInviteShareActivity activity) {
        this.activity = activity;
    }

    public static PopupWindow.OnDismissListener create(OrgInviteShareActivity activity) {
        return new OrgInviteDismissListener(activity);
    }

    @Override
    public void onDismiss() {
        activity.hideTransparentView();
    }
}
