/*
 * A recognizer that never recognizes speech: creation posts ERROR_ENGINE_NOT_SUPPORTED to the init
 * listener on the main thread, audio calls return that code, and stopListening ends with that
 * error.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the iFlytek MSC speech recognizer. There is no speech engine on this device: the
 * engine reports ERROR_ENGINE_NOT_SUPPORTED at creation, and a recognition ends with that error.
 */
public class SpeechRecognizer {

    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (null != initListener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.ERROR_ENGINE_NOT_SUPPORTED);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        return ErrorCode.ERROR_ENGINE_NOT_SUPPORTED;
    }

    public int writeAudio(byte[] data, int offset, int length) {
        return ErrorCode.ERROR_ENGINE_NOT_SUPPORTED;
    }

    public void stopListening() {
        if (null != listener) {
            listener.onError(new SpeechError(ErrorCode.ERROR_ENGINE_NOT_SUPPORTED, "no speech engine"));
            listener = null;
        }
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}
