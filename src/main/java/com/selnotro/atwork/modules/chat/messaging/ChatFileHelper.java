package com.selnotro.atwork.modules.chat.messaging;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.file.ImageFile;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;

import java.io.File;

/**
 * Files picked for chat messages: gallery images as file items and back, and file messages kept
 * up to date in the store.
 */
public class ChatFileHelper {

    public static FileItem imageFileToFileItem(ImageFile imageFile) {
        FileItem fileItem = new FileItem();
        fileItem.filePath = imageFile.imagePath;
        fileItem.title = null != imageFile.title ? imageFile.title : new File(imageFile.imagePath).getName();
        fileItem.size = imageFile.size;
        fileItem.date = imageFile.takenTimeStamp;
        fileItem.fileType = FileItem.FileType.File_Image;
        fileItem.isSelect = imageFile.isSelected;
        return fileItem;
    }

    public static ImageFile fileItemToImageFile(FileItem fileItem) {
        ImageFile imageFile = new ImageFile();
        imageFile.imagePath = fileItem.filePath;
        imageFile.thumbnailPath = fileItem.filePath;
        imageFile.title = fileItem.title;
        imageFile.size = fileItem.size;
        imageFile.takenTimeStamp = fileItem.date;
        imageFile.isSelected = true;
        return imageFile;
    }

    /**
     * The file message's new state (media id, status) is stored.
     */
    public static void updateFileMessage(FileChatMessage message) {
        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, message);
    }
}
