/*
 * Share settings built by chaining: create returns a new instance and each setter returns the same
 * object.
 */
package com.selnotro.atwork.manager.model;

public class ShareOptions {
    public boolean silent;
    /**
     * Boxed, so null means never set.
     */
    public Boolean cancelable;

    public static ShareOptions create() {
        return new ShareOptions();
    }

    public ShareOptions setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public ShareOptions setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }
}
