/*
 * A single callback that reports the new mute state, true when muted.
 */
package com.selnotro.atwork.infrastructure.listener;

public interface MeetingMuteListener {

    void onMuteChanged(boolean isMuted);
}
