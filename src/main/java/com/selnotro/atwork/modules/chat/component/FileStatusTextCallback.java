package com.selnotro.atwork.modules.chat.component;

import com.selnotro.atwork.infrastructure.utils.encryption.SecureFileHelper;

/**
 * Receives a path from SecureFileHelper and hands it to onPathReceived.
 * FileStatusInstallApkCallback routes its path to onApkPathResolved instead.
 */
final class FileStatusTextCallback implements SecureFileHelper.PathCallback {
    private final FileStatusView fileStatusView;

    private FileStatusTextCallback(FileStatusView fileStatusView) {
        this.fileStatusView = fileStatusView;
    }

    public static SecureFileHelper.PathCallback create(FileStatusView fileStatusView) {
        return new FileStatusTextCallback(fileStatusView);
    }

    @Override
    public void onResult(String path) {
        this.fileStatusView.onPathReceived(path);
    }
}
