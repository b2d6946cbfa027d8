/*
 * Negative-button handler of the dialog built by VpnBaseHelper.showAuthErrorDialog. Configurable
 * VpnSettings open ModifyVpnSettingActivity for those settings; any other settings open
 * VpnListActivity.
 */
package com.selnotro.atwork.modules.vpn.connect;

import android.content.Context;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.modules.vpn.activity.ModifyVpnSettingActivity;
import com.selnotro.atwork.modules.vpn.activity.VpnListActivity;

final class SettingsDialogListener
        implements DialogCallbacks.NegativeListener {
    private final VpnSettings settings;
    private final Context context;

    private SettingsDialogListener(VpnSettings settings, Context context) {
        this.settings = settings;
        this.context = context;
    }

    public static DialogCallbacks.NegativeListener createSettingsListener(VpnSettings curVpnSettings, Context context) {
        return new SettingsDialogListener(curVpnSettings, context);
    }

    @Override
    public void onAction(DialogCallbacks from) {
        // settings has to be non-null. showAuthErrorDialog creates this listener only after its
        // own null check on the current settings.
        if(settings.isConfigurable()) {
            // The activity is started from the stored context with no new-task flag added, so that
            // context needs to be an activity.
            context.startActivity(ModifyVpnSettingActivity.createIntent(context, settings));
        } else {
            context.startActivity(VpnListActivity.createIntent(context));
        }
    }
}
