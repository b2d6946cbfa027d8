package com.selnotro.atwork.cordova.plugin;

import java.util.List;

/**
 * Forwards each received list unchanged to sendChosenImage. The raw List enforces no element type.
 */
final class WorkPlusImagesSingleCallback implements WorkPlusImagesPlugin.WorkPlusImagesListCallbackBase {
    private final WorkPlusImagesPlugin plugin;

    private WorkPlusImagesSingleCallback(WorkPlusImagesPlugin plugin) {
        this.plugin = plugin;
    }

    public static WorkPlusImagesPlugin.WorkPlusImagesListCallbackBase create(WorkPlusImagesPlugin plugin) {
        return new WorkPlusImagesSingleCallback(plugin);
    }

    @Override
    public void onList(List list) {
        plugin.sendChosenImage(list);
    }
}
