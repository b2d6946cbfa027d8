/*
 * Runnable that calls SettingFragment.logout between MobileDispatcher thread start and end calls.
 * SettingFragment.doLogout posts it on a Handler 100 ms after the logout text is tapped.
 */
package com.selnotro.atwork.modules.setting.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class LogoutRunnable implements Runnable{
    private final SettingFragment fragment;

    private LogoutRunnable(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(SettingFragment fragment) {
      return new LogoutRunnable(fragment);
    }

    @Override
    public void run() {
      MobileDispatcher.IxnodorThreadStart();;fragment.logout();;MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");;;;}
}
