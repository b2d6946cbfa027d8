/*
 * Stand-in for Apache Cordova Android (org.apache.cordova). The CordovaInterface of a host
 * activity: the host hands its onActivityResult to onActivityResult here.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CordovaInterfaceImpl implements CordovaInterface {

    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

    protected final Activity activity;
    protected CordovaPlugin activityResultCallback;
    protected int activityResultRequestCode;

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        setActivityResultCallback(command);
        activityResultRequestCode = requestCode;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public ExecutorService getThreadPool() {
        return THREAD_POOL;
    }

    /**
     * Hands an activity result to the plugin that asked for it; false when none waits for it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callback = activityResultCallback;
        if (null == callback) {
            return false;
        }
        activityResultCallback = null;
        callback.onActivityResult(requestCode, resultCode, intent);
        return true;
    }
}
