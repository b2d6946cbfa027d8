package com.selnotro.atwork.infrastructure.model.voip;

/**
 * Media of a voip meeting (the voip_type in the meeting JSON).
 */
public enum VoipType {

    VOICE,

    VIDEO
}
