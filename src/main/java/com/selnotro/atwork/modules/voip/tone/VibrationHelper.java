package com.selnotro.atwork.modules.voip.tone;

import android.content.Context;
import android.os.Vibrator;

public class VibrationHelper {
    /**
     * Duration is in milliseconds.
     */
    public static void vibrate2(Context context, long duration) {
        // Get instance of Vibrator from current Context
        Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);

        v.vibrate(duration);
    }
}
