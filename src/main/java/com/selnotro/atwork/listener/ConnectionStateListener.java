/*
 * Callback interface that receives a connection state as an int.
 */
package com.selnotro.atwork.listener;

public interface ConnectionStateListener {
    public void onStateChanged(int state);
}
