/*
 * Turns telephony broadcasts into call lifecycle callbacks for subclasses. onReceive keeps the
 * dialed number from outgoing-call broadcasts and maps each phone-state broadcast's state string
 * to a TelephonyManager constant. onCallStateChanged then compares that constant with the last
 * state seen to choose which abstract hook to fire. The number, start time, incoming flag and last
 * state live in static fields, so they persist across receiver instances, and they are seeded from
 * the live call state when the class first loads.
 */
package com.selnotro.atwork.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.selnotro.atwork.infrastructure.BaseApplication;

public abstract class PhoneCallStateReceiver extends BroadcastReceiver {

    /**
     * Number of the current call. It is set from the outgoing-call broadcast before the call goes
     * offhook, or from the incoming number when ringing starts.
     */
    private static String phoneNumber;
    private static long callStartTime = 0;
    private static boolean incoming = false;

    private static int lastCallState = 0;

    /**
     * True from ringing or an outgoing offhook until the phone returns to idle. It is public so
     * other code can query it.
     */
    public static boolean inCall = false;

    static {
        // Runs once at class load and needs BaseApplication.appContext to be set already. Because
        // lastCallState is seeded here, a first broadcast that repeats the current state is
        // dropped as no change.
        TelephonyManager manager = (TelephonyManager) BaseApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        inCall = TelephonyManager.CALL_STATE_IDLE != manager.getCallState();
        lastCallState = manager.getCallState();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            // The call has not changed phone state yet. The number is kept for the later OFFHOOK
            // transition, which carries no number of its own.
            phoneNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
            return;
        }

        String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        String phoneNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // A missing or unknown state string leaves 0, which is CALL_STATE_IDLE, so it is handled
        // as the end of a call.
        int state = 0;
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_IDLE;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        }


        onCallStateChanged(context, state, phoneNumber);


    }

    /**
     * Called when the phone state changes.
     *
     * @param state One of <ul> <li>{@link TelephonyManager#CALL_STATE_IDLE}</li> <li>{@link
     *     TelephonyManager#CALL_STATE_RINGING}</li>
     *     <li>{@link TelephonyManager#CALL_STATE_OFFHOOK}</li> </ul>
     */
    public void onCallStateChanged(Context context, int state, String incomingNumber) {
        if (lastCallState == state) {
            // No change, debounce extras
            return;
        }
        // Traces: RINGING→OFFHOOK→IDLE fires incoming started, then incoming ended.
        // IDLE→OFFHOOK→IDLE fires outgoing started, then outgoing ended. RINGING→IDLE fires only
        // missed.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                incoming = true;
                callStartTime = System.currentTimeMillis();
                phoneNumber = incomingNumber;
                onIncomingCallStarted( context, incomingNumber, callStartTime);

                inCall = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                if (lastCallState != TelephonyManager.CALL_STATE_RINGING) {
                    incoming = false;
                    callStartTime = System.currentTimeMillis();
                    onOutgoingCallStarted( context, phoneNumber, callStartTime);

                    inCall = true;
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if (lastCallState == TelephonyManager.CALL_STATE_RINGING) {
                    // Ring but no pickup-  a miss
                    onMissedCall( context, phoneNumber, callStartTime);
                } else if (incoming) {
                    onIncomingCallEnded( context, phoneNumber, callStartTime, System.currentTimeMillis());
                } else {
                    onOutgoingCallEnded( context, phoneNumber, callStartTime, System.currentTimeMillis());
                }

                inCall = false;
                break;
        }
        // This is updated after the switch so that every branch can still see the previous state.
        lastCallState = state;
    }

    protected abstract void onIncomingCallEnded(Context context, String number, long start, long end);

    protected abstract void onOutgoingCallEnded(Context context, String number, long start, long end);

    protected abstract void onIncomingCallStarted(Context context, String number, long start);

    protected abstract void onOutgoingCallStarted(Context context, String number, long start);

    protected abstract void onMissedCall(Context context, String number, long start);

}
