/*
 * Runnable that calls LanguageSettingFragment.restartMainActivity between
 * MobileDispatcher.IxnodorThreadStart and IxnodorThreadEnd. The fragment posts it on a Handler 100
 * ms after a language is saved.
 */
package com.selnotro.atwork.modules.setting.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class LanguageRestartRunnable implements Runnable{
    private final LanguageSettingFragment fragment;

    private LanguageRestartRunnable(LanguageSettingFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(LanguageSettingFragment fragment) {
      return new LanguageRestartRunnable(fragment);
    }

    @Override
    public void run() {
      MobileDispatcher.IxnodorThreadStart();;fragment.restartMainActivity();;MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");;;;}
}
