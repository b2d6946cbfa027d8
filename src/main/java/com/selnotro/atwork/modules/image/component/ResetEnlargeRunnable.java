/*
 * A Runnable that calls resetScaling on one ItemEnlargeImageView.ScaleHandler, with
 * MobileDispatcher's thread start and end markers around the call. The handler can only be
 * supplied through the static factory and is fixed from then on.
 */
package com.selnotro.atwork.modules.image.component;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ResetEnlargeRunnable implements Runnable {
    private final ItemEnlargeImageView.ScaleHandler resetTask;

    private ResetEnlargeRunnable(ItemEnlargeImageView.ScaleHandler resetTask) {
        this.resetTask = resetTask;
    }

    public static Runnable create(ItemEnlargeImageView.ScaleHandler resetTask) {
        return new ResetEnlargeRunnable(resetTask);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        resetTask.resetScaling();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
