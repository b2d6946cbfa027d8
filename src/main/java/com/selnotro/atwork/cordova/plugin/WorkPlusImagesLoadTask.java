/*
 * Defers WorkPlusImagesPlugin.loadImage until the Runnable executes, passing a String, a
 * LoadingController and a string callback captured at creation. The call runs between the
 * MobileDispatcher thread start and end markers.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.component.LoadingController;

final class WorkPlusImagesLoadTask implements Runnable {
    private final WorkPlusImagesPlugin plugin;
    private final String text;
    private final LoadingController component;
    /**
     * Only forwarded to loadImage; this task never calls onString itself.
     */
    private final WorkPlusImagesPlugin.WorkPlusImagesStringCallbackBase callback;

    private WorkPlusImagesLoadTask(WorkPlusImagesPlugin plugin, String text, LoadingController component, WorkPlusImagesPlugin.WorkPlusImagesStringCallbackBase callback) {
        this.plugin = plugin;
        this.text = text;
        this.component = component;
        this.callback = callback;
    }

    public static Runnable create(WorkPlusImagesPlugin plugin, String text, LoadingController component, WorkPlusImagesPlugin.WorkPlusImagesStringCallbackBase callback) {
        return new WorkPlusImagesLoadTask(plugin, text, component, callback);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // The arguments keep the factory's order of text, component, callback, minus the plugin.
        // With no finally, the end marker needs a normal return.
        plugin.loadImage(text, component, callback);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
