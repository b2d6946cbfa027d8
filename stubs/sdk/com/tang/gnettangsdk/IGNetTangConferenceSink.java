package com.tang.gnettangsdk;

/**
 * Stand-in for the Tang conference SDK: the events of a conference, reported on the conference's
 * own thread.
 */
public interface IGNetTangConferenceSink {

    /** status: a TANG_JOINCONF_STATUS value. */
    void onConfJoined(int status);

    /** reason: a TANG_LEFTCONF_REASON value. */
    void onConfLeft(int reason);

    void onUserAdded(IGNetTangUser user);

    void onUserRemoved(IGNetTangUser user);

    /** The user's audio status or one of its properties changed. */
    void onUserPropertyChanged(IGNetTangUser user, String propertyName);

    void onSessionErrorHandle(CGNetTangSessionErrorInfo info);

    /** A user started (shareUserId != 0) or stopped (0) sharing a desktop. */
    void onDesktopShareChanged(long shareUserId);
}
