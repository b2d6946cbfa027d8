package com.selnotro.atwork.utils;

import android.content.Context;

import com.velbevan.db.service.dao.BaseMessageStore;
import com.selnotro.atwork.infrastructure.model.file.FileInfoItem;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.chat.messaging.MessageTextHelper;

public class FileInfoUtils {

    /**
     * The store entry is removed before the session list and the open chat are redrawn.
     */
    public static void removeFileInfo(Context context, FileInfoItem fileInfoItem){
        BaseMessageStore.getInstance().removeMessage(fileInfoItem);
        MessageTextHelper.refreshSessionList();
        ChatHelper.refreshMessageList();
    }

}
