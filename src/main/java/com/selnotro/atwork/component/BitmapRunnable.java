/*
 * A Runnable that hands one bitmap to an ItemHomeTabView through its applyBitmap when run, with
 * that call bracketed by MobileDispatcher thread start and end calls; the private constructor
 * leaves the of factory as the only way to build one.
 */
package com.selnotro.atwork.component;

import android.graphics.Bitmap;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class BitmapRunnable implements Runnable {
    private final ItemHomeTabView owner;
    private final Bitmap bitmap;

    private BitmapRunnable(final ItemHomeTabView owner, final Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    public static Runnable of(final ItemHomeTabView owner, final Bitmap bitmap) {
        return new BitmapRunnable(owner, bitmap);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        owner.applyBitmap(bitmap);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
