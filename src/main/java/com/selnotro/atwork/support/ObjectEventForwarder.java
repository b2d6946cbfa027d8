/*
 * Bridges a generic ResultCallback to the activity given to create, casting each result to
 * CallbackResult before handing it to handleCallbackResult.
 */
package com.selnotro.atwork.support;

import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.manager.model.CallbackResult;

final class ObjectEventForwarder implements ResultCallback {

    private final AtworkBaseActivity activity;

    private ObjectEventForwarder(AtworkBaseActivity activity) {
        this.activity = activity;
    }

    public static ResultCallback create(AtworkBaseActivity activity) {
        return new ObjectEventForwarder(activity);
    }

    @Override
    public void onResult(Object result) {
        // A result of any other type throws ClassCastException here; null passes the cast
        // unchanged.
        activity.handleCallbackResult((CallbackResult) result);
    }
}
