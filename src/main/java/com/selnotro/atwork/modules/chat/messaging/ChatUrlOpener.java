/*
 * Opens a chat message's link after bringing up the VPN for the session's organization. The page
 * itself is launched by VpnWebOpenCallback once the connection step completes.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.content.Context;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;

public class ChatUrlOpener {
    public static void openInWebView(Context context, ChatSession file, ChatMessage chatMessage) {
        // equals is called on the constant, so a null displayMode means not full screen.
        boolean isFullScreenDisplay = ChatMessage.DisplayMode.FULL_SCREEN.equals(chatMessage.displayMode);
        String url = resolveUrl(chatMessage);
        VpnManager.connectVpn(file.orgId, VpnWebOpenCallback.create(context, file, url, isFullScreenDisplay, chatMessage));
    }

    private static String resolveUrl(ChatMessage chatMessage) {
        if (!TextUtils.isEmpty(chatMessage.url)) {
            return chatMessage.url;
        }
        if (!TextUtils.isEmpty(chatMessage.contentSource) && chatMessage.contentSource.startsWith("local://")) {
            return chatMessage.contentSource;
        }
        return AppConfig.articleUrlPrefix + chatMessage.id;
    }
}
