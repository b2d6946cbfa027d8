/*
 * Steps of a voip call's life, from setup through waiting and calling to reconnection and ending.
 */
package com.selnotro.atwork.infrastructure.model.voip;

/**
 * State of the current voip call.
 */
public enum CallState {

    CallState_Init,

    CallState_Idle,

    CallState_StartCall,

    CallState_Waiting,

    CallState_Calling,

    CallState_ReConnecting,

    CallState_Disconnected,

    CallState_Ending,

    CallState_Ended
}
