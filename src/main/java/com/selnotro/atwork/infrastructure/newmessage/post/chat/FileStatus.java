package com.selnotro.atwork.infrastructure.newmessage.post.chat;

/**
 * Transfer state of the file (or image, voice, video) a message carries.
 */
public enum FileStatus {

    NOT_SENT,

    SENDING,

    SENDED,

    SEND_FAIL,

    SEND_CANCEL,

    NOT_DOWNLOAD,

    DOWNLOADING,

    DOWNLOADED,

    DOWNLOAD_FAIL,

    DOWNLOAD_CANCEL
}
