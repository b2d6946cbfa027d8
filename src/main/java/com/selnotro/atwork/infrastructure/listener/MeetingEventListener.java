/*
 * Callbacks for meeting start and stop, users joining or leaving (identified by IM user id), and
 * mute or unmute events.
 */
package com.selnotro.atwork.infrastructure.listener;

public interface MeetingEventListener {

    void onMeetingStart();

    void onMeetingStop();

    void onUserJoined(String imUserId);

    void onUserLeft(String imUserId);

    void onMuted();

    void onUnmuted();
}
