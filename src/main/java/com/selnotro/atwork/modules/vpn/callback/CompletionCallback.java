/*
 * Single-method callback invoked once an operation finishes, carrying no result value.
 */
package com.selnotro.atwork.modules.vpn.callback;

public interface CompletionCallback {

    /**
     * 操作完成
     */
    void onComplete();
}
