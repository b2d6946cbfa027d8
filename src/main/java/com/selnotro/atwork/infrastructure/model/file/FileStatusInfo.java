/*
 * Contract for a parcelable file in transfer: it exposes type, status, name, local path, media id,
 * size and URL, and lets callers set the path, the progress value and the transfer listener.
 */
package com.selnotro.atwork.infrastructure.model.file;

import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;

public interface FileStatusInfo extends Parcelable {

    FileItem.FileType getFileType();

    FileStatus getStatus();

    String getName();

    String getPath();

    void setPath(String path);

    String getMediaId();

    long getSize();

    String getUrl();

    int getProgress();

    void setProgress(int progress);

    void setTransferListener(FileStatus transferListener);
}
