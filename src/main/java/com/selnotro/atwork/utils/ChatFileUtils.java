/*
 * Formats byte counts as short size labels and maps chat messages to local .mp4 files in the video
 * directory from FilePaths. A message with a non-empty filePath uses that path as is. Otherwise
 * the file name comes from mediaId for left messages (per ChatMessageHelper.isLeftMessage), or
 * from deliveryId for the others, with a mediaId fallback. ensureFile writes the derived path back
 * into message.filePath, so later resolveFile calls take the stored path.
 */
package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.messaging.ChatMessageHelper;

import java.io.File;

public class ChatFileUtils {

    /**
     * Picks the largest unit whose value is at least 1, stepping by 1024, formats it with two
     * decimals and strips ".00". For example, 1536 is 1.5 KB, giving "1.50KB". 1048576 is exactly
     * 1 M, giving "1.00M" and then "1M". 500 stays in bytes, giving "500B".
     */
    public static String formatFileSize(long length) {

        String fileSize;

        double fileSizeDouble = length;
        // Zero and negative lengths both report "0KB" rather than a byte count.
        if (fileSizeDouble <= 0) {
            fileSize = "0KB";
            return fileSize;
        }

        double fileSizeTemp = fileSizeDouble * 1.0;

        //KB
        fileSizeTemp = fileSizeTemp / 1024;
        //M
        double fileM = fileSizeTemp / 1024;

        //G
        double fileG = fileM / 1024;

        //T
        double fileT = fileG / 1024;


        if (fileT >= 1) {
            fileSize = String.format("%.2f", fileT) + "T";
        } else if (fileG >= 1) {
            fileSize = String.format("%.2f", fileG) + "G";
        } else if (fileM >= 1) {
            fileSize = String.format("%.2f", fileM) + "M";
        } else if (fileSizeTemp >= 1) {
            fileSize = String.format("%.2f", fileSizeTemp) + "KB";//取两位小数
        } else {
            fileSize = String.format("%.2f", fileSizeDouble) + "B";
        }

        // Only a whole value loses its ".00"; "1.50KB" keeps its trailing zero.
        if (fileSize.contains(".00")) {
            fileSize = fileSize.replace(".00", "");
        }

        return fileSize;
    }


    public static String getFilePath(Context context, ChatPostMessage message) {
        return resolveFile(context, message).getAbsolutePath();
    }

    public static File resolveFile(Context context, ChatPostMessage message) {
        return StringUtils.isEmpty(message.filePath) ? findExistingFile(context, message) : new File(message.filePath);
    }

    public static String getFilePathOrCreate(Context context, ChatPostMessage message) {
        return ensureFile(context, message).getAbsolutePath();
    }

    /**
     * Unlike resolveFile, this ignores any existing filePath and overwrites it with the derived
     * path; only a File object is built, nothing is written to disk.
     */
    public static File ensureFile(Context context, ChatPostMessage message) {
        File file = ChatMessageHelper.isLeftMessage(message) ? getMediaVideoFile(context, message.mediaId) : getDeliveryVideoFile(context, message.deliveryId);
        message.filePath = file.getAbsolutePath();
        return file;
    }

    /**
     * Left messages look only under mediaId. Other messages try deliveryId first; if no such file
     * exists they return the mediaId-named file without checking that it exists.
     */
    public static File findExistingFile(Context context, ChatPostMessage message) {
        File file;
        if (ChatMessageHelper.isLeftMessage(message)) {
            file = getMediaVideoFile(context, message.mediaId);
        } else {
            file = getDeliveryVideoFile(context, message.deliveryId);
            if (!file.exists()) {
                file = getDeliveryVideoFile(context, message.mediaId);
            }
        }
        return file;
    }

    public static File getMediaVideoFile(Context context, String mediaId) {
        return new File(FilePaths.getInstance().getVideoDir(context), mediaId + ".mp4");
    }

    public static String getMediaVideoFilePath(Context context, String dummyPath) {
        return getDeliveryVideoFile(context, dummyPath).getAbsolutePath();
    }

    public static File getDeliveryVideoFile(Context context, String dummyPath) {
        return new File(FilePaths.getInstance().getVideoDir(context), dummyPath + ".mp4");
    }
}
