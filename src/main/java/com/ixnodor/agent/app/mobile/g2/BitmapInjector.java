/*
 * Each public method reads the agent clock, makes the matching BitmapFactory call, then hands the
 * start time to insertImageEvent, which measures the elapsed time and forwards both to
 * MobileDispatcher.insertCommonEvent. No state is kept between calls.
 */
package com.ixnodor.agent.app.mobile.g2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.InputStream;

/**
 * Wraps BitmapFactory calls and records the time each one takes as an "image" event under the
 * class and method the caller names. The result (or exception) is the wrapped call's own; a
 * call that throws records nothing.
 */
public final class BitmapInjector {

    /**
     * The event type sent with every record from this class; JSONObjectInjector and SocketInjector
     * pass "json" and "socket" in the same place.
     */
    private final static String eventType = "image";

    public static Bitmap decodeResource(Resources res, int id, String className, String methodName) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap result = BitmapFactory.decodeResource(res, id);
        // Reached even when BitmapFactory returns null for data it cannot decode, so a failed
        // decode that does not throw is still recorded with its time.
        insertImageEvent(enterTime, className, methodName);
        return result;
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, String className, String methodName) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap result = BitmapFactory.decodeByteArray(data, offset, length);
        insertImageEvent(enterTime, className, methodName);
        return result;
    }

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts, String className, String methodName) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap result = BitmapFactory.decodeFile(pathName, opts);
        insertImageEvent(enterTime, className, methodName);
        return result;
    }

    public static Bitmap decodeStream(InputStream is, String className, String methodName) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap result = BitmapFactory.decodeStream(is);
        insertImageEvent(enterTime, className, methodName);
        return result;
    }

    private static void insertImageEvent(long enterTime, String className, String methodName) {
        // The duration is a fresh clock reading minus enterTime, e.g. entering at 1000 and
        // recording at 1042 gives 42 ms; an Exception from recording is printed and swallowed, so
        // the caller still gets its bitmap.
        try {
            MobileDispatcher.insertCommonEvent(enterTime, IxnodorTimer.getIxnodorTimeMilli() - enterTime, className, methodName, eventType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
