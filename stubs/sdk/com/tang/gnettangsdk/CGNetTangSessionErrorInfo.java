package com.tang.gnettangsdk;

/**
 * Stand-in for the Tang conference SDK: a failure of one session (message id 0 while dialing: the
 * number could not be called).
 */
public class CGNetTangSessionErrorInfo {

    private final GNetTangSessionType sessionType;
    private final long messageId;

    public CGNetTangSessionErrorInfo(GNetTangSessionType sessionType, long messageId) {
        this.sessionType = sessionType;
        this.messageId = messageId;
    }

    public GNetTangSessionType getSessionType() {
        return sessionType;
    }

    public long getMessageID() {
        return messageId;
    }
}
