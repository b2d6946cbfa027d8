/*
 * Callbacks fired as the meeting connection moves between the connected, reconnecting and
 * disconnected states.
 */
package com.selnotro.atwork.infrastructure.listener;

public interface MeetingConnectionListener {

    void onConnected();

    void onReconnecting();

    void onDisconnected();
}
