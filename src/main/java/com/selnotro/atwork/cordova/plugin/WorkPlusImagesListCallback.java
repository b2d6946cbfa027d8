package com.selnotro.atwork.cordova.plugin;

import java.util.List;

/**
 * Passes each received list straight to sendChosenImages. With the raw List type, element types
 * are not checked here.
 */
final class WorkPlusImagesListCallback implements WorkPlusImagesPlugin.WorkPlusImagesListCallbackBase {
    private final WorkPlusImagesPlugin plugin;

    private WorkPlusImagesListCallback(WorkPlusImagesPlugin plugin) {
        this.plugin = plugin;
    }

    public static WorkPlusImagesPlugin.WorkPlusImagesListCallbackBase create(WorkPlusImagesPlugin workPlusImagesPlugin) {
        return new WorkPlusImagesListCallback(workPlusImagesPlugin);
    }

    @Override
    public void onList(List list) {
        plugin.sendChosenImages(list);
    }
}
