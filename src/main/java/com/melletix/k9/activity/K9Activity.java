package com.melletix.k9.activity;

import android.app.Activity;
import android.os.Bundle;

import com.melletix.k9.K9;
import com.melletix.k9.contacts.LockLauncher;

/**
 * Base of the mail screens: ties the module to the application and, when the app comes back to a
 * mail screen from the background, shows the host app's lock screen where that is required.
 */
public class K9Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (K9.context == null) {
            K9.init(getApplication());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The lock screen is the host app's; it is known once the host set up the module.
        if (K9.lockingClassName != null && K9.lockingPackageName != null) {
            LockLauncher.launchLockingIfNeeded(this);
        }
    }
}
