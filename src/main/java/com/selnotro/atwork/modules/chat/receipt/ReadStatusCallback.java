/*
 * ResultCallback adapter that, when a result arrives, forwards it together with a stored key and
 * flag to ChatDataStore.updateReadStatus.
 */
package com.selnotro.atwork.modules.chat.receipt;

import com.selnotro.atwork.manager.callback.ResultCallback;

final class ReadStatusCallback implements ResultCallback {

    private final ChatDataStore target;

    private final String key;

    private final boolean flag;


    private ReadStatusCallback(final ChatDataStore target, final String key, final boolean flag) {
        this.target = target;
        this.key = key;
        this.flag = flag;
    }

    /**
     * The factory hides the constructor and returns the instance as a plain ResultCallback.
     */
    public static ResultCallback create(final ChatDataStore target, final String key, final boolean flag) {
        return new ReadStatusCallback(target, key, flag);
    }

    @Override
    public void onResult(Object object) {
        // The result must be a Boolean. Any other type makes the cast throw ClassCastException.
        this.target.updateReadStatus(this.key, this.flag, ((Boolean) object));
    }

}
