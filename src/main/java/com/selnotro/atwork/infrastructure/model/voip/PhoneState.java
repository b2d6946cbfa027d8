package com.selnotro.atwork.infrastructure.model.voip;

/**
 * State of the phone line of a voip call.
 */
public enum PhoneState {

    PhoneState_Idle,

    PhoneState_Connecting,

    PhoneState_Connected,

    PhoneState_Disconnect
}
