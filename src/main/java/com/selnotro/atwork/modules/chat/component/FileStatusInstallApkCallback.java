package com.selnotro.atwork.modules.chat.component;

import com.selnotro.atwork.infrastructure.utils.encryption.SecureFileHelper;

/**
 * Receives a path from SecureFileHelper and hands it to onApkPathResolved. FileStatusTextCallback
 * routes its path to onPathReceived instead.
 */
final class FileStatusInstallApkCallback implements SecureFileHelper.PathCallback {
    private final FileStatusView fileStatusView;

    private FileStatusInstallApkCallback(FileStatusView fileStatusView) {
        this.fileStatusView = fileStatusView;
    }

    public static SecureFileHelper.PathCallback create(FileStatusView fileStatusView) {
        return new FileStatusInstallApkCallback(fileStatusView);
    }

    @Override
    public void onResult(String path) {
        this.fileStatusView.onApkPathResolved(path);
    }
}
