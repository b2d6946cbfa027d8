/*
 * Adapts FilesCallback to a plugin: each onResult passes the list straight to handleFiles on the
 * calling thread, without the start and end hooks the task classes use.
 */
package com.selnotro.atwork.cordova.plugin;

import java.util.List;

final class FileSelectionCallback implements SelectFilePlugin.FilesCallback {

    private final SelectFilePlugin plugin;

    private FileSelectionCallback(SelectFilePlugin plugin) {
        this.plugin = plugin;
    }

    public static SelectFilePlugin.FilesCallback create(SelectFilePlugin plugin) {
        return new FileSelectionCallback(plugin);
    }

    @Override
    public void onResult(final List sources) {
        plugin.handleFiles(sources);
    }
}
