package com.selnotro.atwork.modules.bing.listener.impl;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.modules.bing.fragment.BingDetailFragment;
import com.selnotro.atwork.modules.bing.fragment.FileStatusDialog;
import com.selnotro.atwork.modules.bing.listener.UpdateFileDataListener;
import com.selnotro.atwork.utils.ToastUtils;

/**
 * Follows the download of a bing attachment (keyed by its url) and keeps its status and progress
 * up to date in the attachment list and the file status sheet.
 */
public class FileTransferListener implements UploadManager.DownloadCallback {

    private final FileStatusInfo fileStatusInfo;

    private final UpdateFileDataListener updateFileDataListener;

    public FileTransferListener(FileStatusInfo fileStatusInfo, UpdateFileDataListener updateFileDataListener) {
        this.fileStatusInfo = fileStatusInfo;
        this.updateFileDataListener = updateFileDataListener;
    }

    @Override
    public String getMsgId() {
        return fileStatusInfo.getUrl();
    }

    @Override
    public void onSuccess() {
        UploadManager.removeCallback(this);
        fileStatusInfo.setProgress(100);
        fileStatusInfo.setTransferListener(FileStatus.DOWNLOADED);
        notifyChanged();
    }

    @Override
    public void onFailure(int statusCode, String errorMsg, boolean isServerError) {
        UploadManager.removeCallback(this);
        // -99: the user cancelled the download
        if (UploadManager.CANCELLED_CODE == statusCode) {
            fileStatusInfo.setTransferListener(FileStatus.DOWNLOAD_CANCEL);
        } else {
            ToastUtils.showToast(R.string.download_file_fail);
            fileStatusInfo.setTransferListener(FileStatus.DOWNLOAD_FAIL);
        }
        notifyChanged();
    }

    @Override
    public void onProgress(double progress) {
        fileStatusInfo.setProgress((int) progress);
        BingDetailFragment.broadcastAttachRefresh();
        FileStatusDialog.refreshStatus();
    }

    private void notifyChanged() {
        if (null != updateFileDataListener) {
            updateFileDataListener.updateFileData(fileStatusInfo);
        }
        BingDetailFragment.broadcastAttachRefresh();
        FileStatusDialog.refreshStatus();
    }
}
