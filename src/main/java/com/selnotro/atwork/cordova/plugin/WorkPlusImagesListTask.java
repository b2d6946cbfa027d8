/*
 * Defers WorkPlusImagesPlugin.loadImages until execution, handing it a raw List, a
 * LoadingController and a list callback, all captured at creation. The call sits between the
 * MobileDispatcher thread start and end markers.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.component.LoadingController;

import java.util.List;

final class WorkPlusImagesListTask implements Runnable {
    private final WorkPlusImagesPlugin plugin;
    /**
     * A raw List, so element types are not checked here.
     */
    private final List list;
    private final LoadingController component;
    /**
     * Only passed on to loadImages; this task never calls onList itself, so any invocation is
     * reached through the plugin.
     */
    private final WorkPlusImagesPlugin.WorkPlusImagesListCallbackBase callback;

    private WorkPlusImagesListTask(WorkPlusImagesPlugin plugin, List list, LoadingController component, WorkPlusImagesPlugin.WorkPlusImagesListCallbackBase callback) {
        this.plugin = plugin;
        this.list = list;
        this.component = component;
        this.callback = callback;
    }

    public static Runnable create(WorkPlusImagesPlugin plugin, List list, LoadingController component, WorkPlusImagesPlugin.WorkPlusImagesListCallbackBase callback) {
        return new WorkPlusImagesListTask(plugin, list, component, callback);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        plugin.loadImages(list, component, callback);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
