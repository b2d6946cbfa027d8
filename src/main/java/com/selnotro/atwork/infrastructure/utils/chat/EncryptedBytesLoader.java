/*
 * Reads a voice message's stored bytes: the given path is mapped to its AMR path by
 * VoiceMessage.getAmrPath, and that file is read with Base64Bytes.readBytes.
 */
package com.selnotro.atwork.infrastructure.utils.chat;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.utils.file.Base64Bytes;

public class EncryptedBytesLoader {

    public static byte[] readEncryptedBytes(Context context, String filePath) {
        String amrPath = VoiceMessage.getAmrPath(context, filePath);

        return Base64Bytes.readBytes(amrPath);
    }

}
