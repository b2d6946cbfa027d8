/*
 * Mutes the VoIP call while a phone call is active. The start hooks pass true to notifyPhotoState,
 * and the end and missed hooks pass false. The change is applied only while VoipCallUtils reports
 * a VoIP meeting in progress and the network is available; otherwise the event is only logged.
 */
package com.selnotro.atwork.broadcast;

import android.content.Context;

import com.selnotro.atwork.helper.VoipCallManager;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.NetworkUtils;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;

public class WorkPlusPhoneCallStateReceiver extends PhoneCallStateReceiver {

    @Override
    protected void onIncomingCallStarted(Context context, String number, long start) {
        LogUtil.e("photo_state", "photo_state -> onIncomingCallStarted");

        // This fires as soon as ringing begins, so the meeting is muted before the call is
        // answered.
        notifyPhotoState(context, true);
    }

    @Override
    protected void onOutgoingCallStarted(Context context, String number, long start) {
        LogUtil.e("photo_state", "photo_state -> onOutgoingCallStarted");

        notifyPhotoState(context, true);
    }

    @Override
    protected void onIncomingCallEnded(Context context, String number, long start, long end) {
        LogUtil.e("photo_state", "photo_state -> onIncomingCallEnded");

        notifyPhotoState(context, false);
    }

    @Override
    protected void onOutgoingCallEnded(Context context, String number, long start, long end) {
        LogUtil.e("photo_state", "photo_state -> onOutgoingCallEnded");

        notifyPhotoState(context, false);
    }

    @Override
    protected void onMissedCall(Context context, String number, long start) {
        LogUtil.e("photo_state", "photo_state -> onMissedCall");
        // A missed call follows an incoming start that muted, so it unmutes just as a completed
        // call does.
        notifyPhotoState(context, false);
    }

    private void notifyPhotoState(Context context, boolean muted) {
        if(!VoipCallUtils.isHandlingVoipMeeting()) {
            return;
        }

        boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);

        LogUtil.e("photo_state", "networkAvailable -> " + networkAvailable);

        // With no network, the VoIP mute state is left unchanged.
        if(networkAvailable) {

            VoipCallManager.getInstance().setMuted(muted);
        }
    }
}
