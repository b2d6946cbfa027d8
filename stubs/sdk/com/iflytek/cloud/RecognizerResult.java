package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK: recognized text as JSON.
 */
public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
