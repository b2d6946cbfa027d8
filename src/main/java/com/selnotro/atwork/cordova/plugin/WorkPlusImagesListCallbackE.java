package com.selnotro.atwork.cordova.plugin;

import java.util.List;

/**
 * Forwards each received list unchanged to postImageList. The raw List enforces no element type.
 */
final class WorkPlusImagesListCallbackE implements WorkPlusImagesPlugin.WorkPlusImagesListCallbackBase {
    private final WorkPlusImagesPlugin plugin;

    private WorkPlusImagesListCallbackE(WorkPlusImagesPlugin plugin) {
        this.plugin = plugin;
    }

    public static WorkPlusImagesPlugin.WorkPlusImagesListCallbackBase create(WorkPlusImagesPlugin plugin) {
        return new WorkPlusImagesListCallbackE(plugin);
    }

    @Override
    public void onList(List list) {
        plugin.postImageList(list);
    }
}
