/*
 * Starts the locking activity named by K9.lockingPackageName and K9.lockingClassName when its
 * conditions hold. Nothing starts unless the user is logged in and the org settings are valid.
 * After that, lockAlways forces locking; otherwise both the home-button flag and lock permission
 * are needed.
 */
package com.melletix.k9.contacts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melletix.k9.K9;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.GlobalFlags;

public class LockLauncher {

	public static void launchLockingIfNeeded(Context context) {
		boolean isStartByPressHome = AppSettings.isGestureHomeButtonStatus(context);
		// The flag is cleared before the login check, so it is used up even when the method
		// returns early.
		AppSettings.setGestureHomeButtonStatus(context, false);

		if (!(AccountManager.getInstance().isLogin(context) && OrgManager.getInstance().isOrgSettingsValid(context))) {
			return;
		}

		if (GlobalFlags.lockAlways) {
			startLockingActivity(context);
		} else if (true == isStartByPressHome && GlobalFlags.isLockPermitted()) {
			startLockingActivity(context);
		}
	}

	private static void startLockingActivity(Context context) {
		Intent i = new Intent();
		i.setComponent(new ComponentName(K9.lockingPackageName, K9.lockingClassName));
		i.putExtra("action_locking", true);
		context.startActivity(i);
	}

}
