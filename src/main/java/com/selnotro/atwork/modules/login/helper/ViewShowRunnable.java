/*
 * When run, it shows the captcha layout and loads a fresh captcha image; LoginHelper.showCaptcha
 * posts it to the UI thread.
 */
package com.selnotro.atwork.modules.login.helper;

import android.view.View;
import android.widget.ImageView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ViewShowRunnable implements Runnable {
    private final View targetView;
    private final ImageView targetImage;
    private ViewShowRunnable(View targetView, ImageView targetImage) {
        this.targetView = targetView;
        this.targetImage = targetImage;
    }

    public static Runnable create(View targetView, ImageView targetImage) {
        return new ViewShowRunnable(targetView, targetImage);
    }

    @Override
    public void run() {
        // The work sits between MobileDispatcher thread start and end calls, and the end call
        // names Runnable.run.
        MobileDispatcher.IxnodorThreadStart();
        targetView.setVisibility(View.VISIBLE);
        LoginHelper.loadCaptcha(targetImage);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
