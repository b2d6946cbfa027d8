package com.selnotro.atwork.modules.voip.support.agora.listener;

/**
 * The meeting side of an Agora call (VoipCallManager's event listener): what the call screen and
 * the manager report, and the meeting does on the server and in the engine's channel.
 */
public interface CallEventListener {

    /** Join the call's channel: the originator at once, a recipient once accepted. */
    void onCallStarted();

    /** The recipient picked up. */
    void onAcceptCall();

    /** The originator hung up before anyone answered. */
    void onCallCanceled();

    /** The recipient refused. */
    void onCallRejected();

    /** The call that got through is over (reason -1: hung up here). */
    void onCallFinished(int reason);

    /** Nobody answered the originator in time. */
    void onNoAnswer();

    /** Pick people to add to the call. */
    void onInviteMembers();

    /** Keep the call in the float window and leave the call screen. */
    void onMinimize();
}
