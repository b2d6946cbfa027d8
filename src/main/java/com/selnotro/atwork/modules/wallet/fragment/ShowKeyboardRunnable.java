/*
 * Deferred task that InputPayPasswordDialogFragment posts on its password input 300 ms after the
 * view is created. Its run method calls the fragment's showKeyboard between MobileDispatcher's
 * start and end markers.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ShowKeyboardRunnable implements Runnable{
    private final InputPayPasswordDialogFragment fragment;

    private ShowKeyboardRunnable(InputPayPasswordDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(InputPayPasswordDialogFragment fragment) {
        return new ShowKeyboardRunnable(fragment);
    }

    @Override
    public void run() {
        // let the monitoring agent trace this run
        MobileDispatcher.IxnodorThreadStart();
        fragment.showKeyboard();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
