/*
 * Links the VPN connect step to the app click step. When VpnManager finishes connecting, it passes
 * the session identifier to VpnManager.handleAppClick, along with a VpnLightAppCallback carrying
 * the same URL, session, display mode and message.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.modules.vpn.callback.CompletionCallback;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;

final class VpnWebOpenCallback implements CompletionCallback {

    private final Context context;
    private final ChatSession file;
    private final String url;
    private final boolean fullScreen;
    private final ChatMessage message;

    private VpnWebOpenCallback(Context context, ChatSession file, String url, boolean fullScreen, ChatMessage message) {
        this.context = context;
        this.file = file;
        this.url = url;
        this.fullScreen = fullScreen;
        this.message = message;
    }

    /**
     * Context comes first here but last in VpnLightAppCallback.create, so onComplete reorders the
     * values when it builds that callback.
     */
    public static CompletionCallback create(Context context, ChatSession file, String url, boolean fullScreen, ChatMessage message) {
        return new VpnWebOpenCallback(context, file, url, fullScreen, message);
    }

    @Override
    public void onComplete() {
        VpnManager.handleAppClick(context, file.identifier, VpnLightAppCallback.create(url, file, fullScreen, message, context));
    }
}
