package com.selnotro.atwork.support;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;

/**
 * Base of the app's activities. It follows whether the app is in the foreground: when the last
 * of its screens stops, the app went to the background, and a user with a gesture lock has to
 * unlock again (AtworkBaseActivity opens the lock screen).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Screens of the app that are started and not yet stopped.
     */
    private static int sStartedCount = 0;

    @Override
    protected void onStart() {
        super.onStart();
        sStartedCount++;
        AppSettings.setCommonHomeButtonStatus(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sStartedCount--;
        if (0 == sStartedCount && !isChangingConfigurations()) {
            AppSettings.setCommonHomeButtonStatus(this, false);
            if (OrgManager.getInstance().isGestureCodeEnabled(this)) {
                AppSettings.setGestureHomeButtonStatus(this, true);
            }
        }
    }

    /**
     * Every permission result, also one a fragment asked for, goes on to PermissionManager.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    /**
     * Closes the screen; with anim it slides out to the right, the way screens slide in.
     */
    public void finish(boolean anim) {
        finish();
        if (anim) {
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }
}
