/*
 * Runnable that focusSearchInput posts with a 100 ms delay. run wraps the fragment's showKeyboard
 * call between the monitoring agent's thread start and end reports, so the keyboard request runs
 * on the UI thread after the delay.
 */
package com.selnotro.atwork.modules.contact.callback;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class EmployeeSearchKeyboardTask implements Runnable {

    private final EmployeeSearchFragment fragment;

    private EmployeeSearchKeyboardTask(EmployeeSearchFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(EmployeeSearchFragment fragment) {
        return new EmployeeSearchKeyboardTask(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        fragment.showKeyboard();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
