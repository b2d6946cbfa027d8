package com.selnotro.atwork.modules.chat.component.chat;

import android.widget.ImageView;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.utils.ChatImageLoader;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Shows a GIF message in a chat row: animated from its local file when there is one, else its
 * still thumbnail.
 */
final class GifViewHelper {

    private GifViewHelper() {
    }

    static void showGif(ImageChatMessage message, ImageView imageView) {
        String path = !StringUtils.isEmpty(message.fullImgPath) ? message.fullImgPath : message.filePath;
        if (!StringUtils.isEmpty(path) && new File(path).isFile()) {
            try {
                imageView.setTag(message.deliveryId);
                imageView.setImageDrawable(new GifDrawable(path));
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ChatImageLoader.loadMessageImage(message, imageView);
    }
}
