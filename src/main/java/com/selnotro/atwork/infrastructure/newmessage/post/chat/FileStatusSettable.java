package com.selnotro.atwork.infrastructure.newmessage.post.chat;

/**
 * A message whose file transfer state can be set.
 */
public interface FileStatusSettable {

    void setFileStatus(FileStatus status);
}
