package com.selnotro.atwork.cordova.plugin;

/**
 * Forwards the string unchanged to sendImageDataUrl. No null or empty check happens here.
 */
final class WorkPlusImagesDataUrlCallback implements WorkPlusImagesPlugin.WorkPlusImagesStringCallbackBase {
    private final WorkPlusImagesPlugin plugin;

    private WorkPlusImagesDataUrlCallback(WorkPlusImagesPlugin plugin) {
        this.plugin = plugin;
    }

    public static WorkPlusImagesPlugin.WorkPlusImagesStringCallbackBase create(WorkPlusImagesPlugin plugin) {
        return new WorkPlusImagesDataUrlCallback(plugin);
    }

    @Override
    public void onString(String result) {
        plugin.sendImageDataUrl(result);
    }
}
