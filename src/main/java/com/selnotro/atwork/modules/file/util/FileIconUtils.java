/*
 * Maps a file's type to a drawable resource id for two icon sets: large icons for file chat
 * messages and smaller Dropbox row icons. getMessageIcon works out the type from the message's
 * file name, stores it on the message, then defers to getIconForFileType. getDropboxIcon resolves
 * the type itself, from either a bare extension or a full name. Both mappings test the types in
 * the same order. Both keep a text icon for HTML and text, and fall back to a "no file" or
 * "others" icon for anything unmatched.
 */
package com.selnotro.atwork.modules.file.util;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;

public class FileIconUtils {

    /**
     * Has a side effect: overwrites fileMessage.fileType with the type derived from its name, so
     * anything reading fileType afterwards sees the recomputed value.
     */
    public static int getMessageIcon(FileChatMessage fileMessage){
        fileMessage.fileType = FileItem.getFileType(fileMessage.name);

        return getIconForFileType(fileMessage.fileType);
    }

    public static int getIconForFileType(FileItem.FileType type) {
        // The text icon is the starting value because the HTML and Txt branches assign nothing and
        // return it unchanged.
        int resId = R.mipmap.icon_b_txt;
        // Each test calls equals on the enum constant, so a null type fails every test and ends in
        // the final else branch.
        if (FileItem.FileType.File_RAR.equals(type)) {
            resId = R.mipmap.icon_b_rar;
        } else if (FileItem.FileType.File_Image.equals(type)) {
            resId = R.mipmap.icon_b_photo;
        } else if (FileItem.FileType.File_Gif.equals(type)) {
            resId = R.mipmap.icon_b_gif;
        } else if (FileItem.FileType.File_Audio.equals(type)) {
            resId = R.mipmap.icon_b_music;
        } else if (FileItem.FileType.File_Excel.equals(type)) {
            resId = R.mipmap.icon_b_excel;
        } else if (FileItem.FileType.File_HTML.equals(type)) {
            // 使用默认的文本图标
        } else if (FileItem.FileType.File_Pdf.equals(type)) {
            resId = R.mipmap.icon_b_pdf;
        } else if (FileItem.FileType.File_Txt.equals(type)) {
            // 使用默认的文本图标
        } else if (FileItem.FileType.File_Word.equals(type)) {
            resId = R.mipmap.icon_b_word;
        } else if (FileItem.FileType.File_Video.equals(type)) {
            resId = R.mipmap.icon_b_video;
        } else if (FileItem.FileType.File_Ppt.equals(type)) {
            resId = R.mipmap.icon_b_ppt;
        } else if (FileItem.FileType.File_APK.equals(type)) {
            resId = R.mipmap.icon_b_app;
        } else {
            // Reached for null and for any type not listed above; such types get the "no file"
            // icon rather than the text icon.
            resId = R.mipmap.icon_b_nofile;
        }

        return resId;
    }

    public static int getDropboxIcon(String path){
        // Default kept by the HTML and Txt branches below, which assign nothing.
        int iconId = R.mipmap.icon_dropbox_item_txt;

        // Dropbox rows pass their extension ("pdf"), which has no dot to split a path at.
        FileItem.FileType type = null != path && !path.contains(".") ? FileItem.getFileTypeByExt(path) : FileItem.getFileType(path);
        // Same test order as getIconForFileType. For example, "pdf" resolves by extension to
        // File_Pdf and returns the Dropbox pdf icon, while unmatched types end at the "others"
        // icon.
        if (FileItem.FileType.File_RAR.equals(type)) {
            iconId = R.mipmap.icon_dropbox_item_archive;
        } else if (FileItem.FileType.File_Image.equals(type)) {
            iconId = R.mipmap.icon_dropbox_item_pic;
        }else if (FileItem.FileType.File_Gif.equals(type)) {
            iconId = R.mipmap.icon_dropbox_item_gif;
        } else if (FileItem.FileType.File_Audio.equals(type)) {
            iconId = R.mipmap.icon_dropbox_item_audio;
        } else if (FileItem.FileType.File_Excel.equals(type)) {
            iconId = R.mipmap.icon_dropbox_item_xls;
        } else if (FileItem.FileType.File_HTML.equals(type)) {
            // 使用默认的文本图标
        } else if (FileItem.FileType.File_Pdf.equals(type)) {
            iconId = R.mipmap.icon_dropbox_item_pdf;
        } else if (FileItem.FileType.File_Txt.equals(type)) {
            // 使用默认的文本图标
        } else if (FileItem.FileType.File_Word.equals(type)) {
            iconId = R.mipmap.icon_dropbox_item_word;
        } else if (FileItem.FileType.File_Video.equals(type)) {
            iconId = R.mipmap.icon_dropbox_item_video;
        } else if (FileItem.FileType.File_Ppt.equals(type)) {
            iconId = R.mipmap.icon_dropbox_item_ppt;
        } else if (FileItem.FileType.File_APK.equals(type)) {
            iconId = R.mipmap.icon_dropbox_application;
        } else {
            iconId = R.mipmap.icon_dropbox_item_others;
        }

        return iconId;
    }
}
