package com.selnotro.atwork.cordova.plugin;

/**
 * Forwards the string unchanged to sendImageData. No null or empty check happens here.
 */
final class WorkPlusImagesStringCallback implements WorkPlusImagesPlugin.WorkPlusImagesStringCallbackBase {
    private final WorkPlusImagesPlugin plugin;

    private WorkPlusImagesStringCallback(WorkPlusImagesPlugin plugin) {
        this.plugin = plugin;
    }

    public static WorkPlusImagesPlugin.WorkPlusImagesStringCallbackBase create(WorkPlusImagesPlugin plugin) {
        return new WorkPlusImagesStringCallback(plugin);
    }

    @Override
    public void onString(String base64) {
        plugin.sendImageData(base64);
    }
}
