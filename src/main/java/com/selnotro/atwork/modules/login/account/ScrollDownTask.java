/*
 * Runnable posted on the root ScrollView 100 ms after a keyboard state of -3. It calls
 * scrollToBottom, which smooth-scrolls to y = 300 pixels, between MobileDispatcher's start and end
 * calls.
 */
package com.selnotro.atwork.modules.login.account;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ScrollDownTask implements Runnable {

    private final LoginWithAccountFragment fragment;

    private ScrollDownTask(LoginWithAccountFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(LoginWithAccountFragment fragment) {
        return new ScrollDownTask(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        fragment.scrollToBottom();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
