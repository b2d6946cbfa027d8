/*
 * Opens the soft keyboard on a ModifyVpnSettingFragment's username field when run;
 * ModifyVpnSettingFragment.initData posts it with a 200 ms delay. The run is bracketed by
 * MobileDispatcher thread start and end calls around the fragment call.
 */
package com.selnotro.atwork.modules.vpn.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ShowKeyboardTask implements Runnable {
    private final ModifyVpnSettingFragment fragment;

    private ShowKeyboardTask(ModifyVpnSettingFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(ModifyVpnSettingFragment fragment) {
        return new ShowKeyboardTask(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        fragment.showKeyboard();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
