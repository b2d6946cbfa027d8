package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK: an error of the engine.
 */
public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
