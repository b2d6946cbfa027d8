/*
 * Wraps postTextSizeUpdate in a Runnable so it can be posted. The call sits between the
 * dispatcher's thread-start and thread-end reports.
 */
package com.selnotro.atwork.modules.setting.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Runs {@link TextSizeSettingFragment#postTextSizeUpdate()} inside a monitored thread section.
 */
final class TextSizePostUpdateRunnable implements Runnable {

    private final TextSizeSettingFragment target;

    private TextSizePostUpdateRunnable(TextSizeSettingFragment target) {
        this.target = target;
    }

    public static Runnable create(TextSizeSettingFragment target) {
        return new TextSizePostUpdateRunnable(target);
    }

    @Override
    public void run() {
        // The start is reported before the call, and the end after it returns, naming the Runnable
        // interface and its run method.
        MobileDispatcher.IxnodorThreadStart();
        this.target.postTextSizeUpdate();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
