/*
 * Stand-in for Apache Cordova Android (org.apache.cordova). What a plugin sees of its host screen.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

    /**
     * Starts an activity; its result goes to command.onActivityResult.
     */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    /**
     * The plugin that gets the next activity result.
     */
    void setActivityResultCallback(CordovaPlugin plugin);

    Activity getActivity();

    Context getContext();

    /**
     * Background threads for plugins' long work.
     */
    ExecutorService getThreadPool();
}
