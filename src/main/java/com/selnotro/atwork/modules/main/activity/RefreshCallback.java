/*
 * Turns a shake reported by ShakeDetector into a call to MainActivity.refreshOnShake.
 */
package com.selnotro.atwork.modules.main.activity;

import com.selnotro.atwork.helper.ShakeDetector;

final class RefreshCallback implements ShakeDetector.ShakeListener {
    private final MainActivity activity;

    private RefreshCallback(MainActivity activity) {
        this.activity = activity;
    }

    public static ShakeDetector.ShakeListener create(MainActivity activity) {
        return new RefreshCallback(activity);
    }

    @Override
    public void onShake() {
        // No state is kept besides the activity.
        activity.refreshOnShake();
    }
}
