package com.selnotro.atwork.infrastructure.model.voip;

/**
 * How a voip peer is connected: not at all, through the voip engine or by a telephone number.
 */
public enum NumberType {

    NONE,

    VOIP,

    TEL
}
