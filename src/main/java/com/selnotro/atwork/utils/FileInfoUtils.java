package com.selnotro.atwork.utils;

import android.content.Context;

import com.velbevan.db.service.dao.BaseMessageStore;
import com.selnotro.atwork.infrastructure.model.file.FileInfoItem;
import com.selnotro.atwork.modules.chat.messaging.MessageTextHelper;

public class FileInfoUtils {

    /**
     * The store entry is removed before listeners are notified and before the formatter is told
     * about the removal.
     */
    public static void removeFileInfo(Context context, FileInfoItem fileInfoItem){
        BaseMessageStore.getInstance().removeMessage(fileInfoItem);
        MessageTextHelper.notifyFileInfoChanged(context);
        FileSizeFormatter.onFileInfoRemoved(fileInfoItem);
    }

}
