package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK: progress of a recognition.
 */
public interface RecognizerListener {


    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
