package com.selnotro.atwork.manager.model;

/**
 * The outcome of a background job: whether it worked, and the message to show when it did not.
 */
public class CallbackResult {

    public boolean success;

    public String message;

    public CallbackResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
