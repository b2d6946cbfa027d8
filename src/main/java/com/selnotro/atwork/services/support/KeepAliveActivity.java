package com.selnotro.atwork.services.support;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * A one-pixel screen shown while the device's screen is off, so that the system keeps the app's
 * process (and its IM link) in the foreground; KeepAliveManager closes it when the screen comes
 * on again.
 */
public class KeepAliveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        KeepAliveManager.setActivity(this);
    }

    /**
     * Any touch means the user is back: the pixel goes away.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
