package com.tang.gnettangsdk;

/**
 * Stand-in for the Tang conference SDK: the sessions of a conference.
 */
public enum GNetTangSessionType {
    TMC_SESSIONTYPE_AUDIO,
    TMC_SESSIONTYPE_VIDEO,
    TMC_SESSIONTYPE_DESKTOP
}
