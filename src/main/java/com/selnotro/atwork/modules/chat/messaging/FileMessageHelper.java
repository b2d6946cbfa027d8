/*
 * File chat messages become recent-file records: toFileItem copies the message's name, size, type,
 * media id, parties, time and path into a FileItem, and handleFileMessage saves that record on the
 * database executor, off the caller's thread.
 */
package com.selnotro.atwork.modules.chat.messaging;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.velbevan.db.service.DbExecutors;
import com.velbevan.db.service.repository.MediaIndexer;

/**
 * File messages sent or received are kept among the recent files.
 */
public class FileMessageHelper {

    public static void handleFileMessage(FileChatMessage message) {
        // The record is built before the task is queued, so it holds the message's fields as they
        // are at call time.
        final FileItem fileItem = toFileItem(message);
        DbExecutors.getDbExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                MediaIndexer.getInstance().saveFileItem(fileItem);
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }

    /**
     * The recent-file record of the message: its name, size, type, media and local path.
     */
    public static FileItem toFileItem(FileChatMessage message) {
        FileItem fileItem = new FileItem();
        fileItem.title = message.name;
        fileItem.size = message.size;
        // A message without its own file type gets one derived from its file name.
        fileItem.fileType = null != message.fileType ? message.fileType : FileItem.getFileType(message.name);
        fileItem.mediaId = message.mediaId;
        fileItem.from = message.from;
        fileItem.to = message.to;
        fileItem.date = message.deliveryTime;
        // With no local path, the media id fills the path field and isDownload is 0; any local
        // path gives isDownload 1.
        fileItem.filePath = StringUtils.isEmpty(message.filePath) ? message.mediaId : message.filePath;
        fileItem.isDownload = StringUtils.isEmpty(message.filePath) ? 0 : 1;
        return fileItem;
    }
}
