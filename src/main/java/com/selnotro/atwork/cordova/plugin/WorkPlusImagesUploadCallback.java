package com.selnotro.atwork.cordova.plugin;

import java.util.List;

/**
 * Forwards each received list unchanged to sendUploadedImages. The raw List enforces no element type.
 */
final class WorkPlusImagesUploadCallback implements WorkPlusImagesPlugin.WorkPlusImagesListCallbackBase {
    private final WorkPlusImagesPlugin plugin;

    private WorkPlusImagesUploadCallback(WorkPlusImagesPlugin plugin) {
        this.plugin = plugin;
    }

    public static WorkPlusImagesPlugin.WorkPlusImagesListCallbackBase create(WorkPlusImagesPlugin plugin) {
        return new WorkPlusImagesUploadCallback(plugin);
    }

    @Override
    public void onList(List list) {
        plugin.sendUploadedImages(list);
    }
}
