package com.selnotro.atwork.modules.chat.component;

import com.selnotro.atwork.infrastructure.utils.encryption.SecureFileHelper;

/**
 * Receives a path from SecureFileHelper and hands it to onPathResolved. FileStatusTextCallback
 * routes its path to onPathReceived instead.
 */
final class FileStatusTextCallbackTwo implements SecureFileHelper.PathCallback {
    private final FileStatusView fileStatusView;

    private FileStatusTextCallbackTwo(FileStatusView fileStatusView) {
        this.fileStatusView = fileStatusView;
    }

    public static SecureFileHelper.PathCallback create(FileStatusView fileStatusView) {
        return new FileStatusTextCallbackTwo(fileStatusView);
    }

    @Override
    public void onResult(String path) {
        this.fileStatusView.onPathResolved(path);
    }
}
