/*
 * Defers WorkPlusImagesPlugin.saveImage until execution, giving it the LoadingController, Activity
 * and String captured at creation, wrapped in the MobileDispatcher start and end markers.
 */
package com.selnotro.atwork.cordova.plugin;

import android.app.Activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.component.LoadingController;

final class WorkPlusImagesSaveTask implements Runnable {
    private final WorkPlusImagesPlugin plugin;
    private final LoadingController component;
    /**
     * A strong reference to the Activity lasts as long as this task does, including while it waits
     * to be executed.
     */
    private final Activity activity;
    private final String text;

    private WorkPlusImagesSaveTask(WorkPlusImagesPlugin plugin, LoadingController component, Activity activity, String text) {
        this.plugin = plugin;
        this.component = component;
        this.activity = activity;
        this.text = text;
    }

    public static Runnable create(WorkPlusImagesPlugin plugin, LoadingController component, Activity activity, String text) {
        return new WorkPlusImagesSaveTask(plugin, component, activity, text);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // The order here is component, activity, text, unlike the load tasks, where the string
        // comes first.
        plugin.saveImage(component, activity, text);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
