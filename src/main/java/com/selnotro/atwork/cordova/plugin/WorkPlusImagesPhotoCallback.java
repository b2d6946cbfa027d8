package com.selnotro.atwork.cordova.plugin;

import java.util.List;

/**
 * Forwards each received list unchanged to sendTakenPhoto. The raw List enforces no element type.
 */
final class WorkPlusImagesPhotoCallback implements WorkPlusImagesPlugin.WorkPlusImagesListCallbackBase {
    private final WorkPlusImagesPlugin plugin;

    private WorkPlusImagesPhotoCallback(WorkPlusImagesPlugin plugin) {
        this.plugin = plugin;
    }

    public static WorkPlusImagesPlugin.WorkPlusImagesListCallbackBase create(WorkPlusImagesPlugin plugin) {
        return new WorkPlusImagesPhotoCallback(plugin);
    }

    @Override
    public void onList(List list) {
        plugin.sendTakenPhoto(list);
    }
}
