package com.selnotro.atwork.modules.voip.model;

/**
 * The layout a call screen shows: answering an incoming call, or an audio or video call with one
 * peer (P2P) or with a group.
 */
public enum CallMode {

    RECEIVE_CALL,

    AUDIO_P2P,

    AUDIO_GROUP,

    VIDEO_P2P,

    VIDEO_GROUP
}
