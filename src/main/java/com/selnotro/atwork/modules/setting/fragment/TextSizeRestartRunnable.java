/*
 * Wraps restartMainActivity in a Runnable so it can be posted. The call sits between the
 * dispatcher's thread-start and thread-end reports.
 */
package com.selnotro.atwork.modules.setting.fragment;

/**
 * Runs {@link TextSizeSettingFragment#restartMainActivity()} inside a monitored thread section.
 */
final class TextSizeRestartRunnable implements Runnable {

    private TextSizeRestartRunnable(TextSizeSettingFragment target) {
        this.target = target;
    }

    public static Runnable create(TextSizeSettingFragment target) {
        return new TextSizeRestartRunnable(target);
    }

    @Override
    public void run() {
        // The start is reported before the call, and the end after it returns, naming the Runnable
        // interface and its run method.
        com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadStart();
        this.target.restartMainActivity();
        com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }

    private final TextSizeSettingFragment target;
}
