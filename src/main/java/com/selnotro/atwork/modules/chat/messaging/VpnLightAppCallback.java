/*
 * Last step of opening a chat link through the VPN. Once VpnManager reports a status, it builds
 * one WebViewControlAction from the captured URL, session and message and opens it either as a
 * light app or in a plain web view.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.vpn.callback.StatusCallback;

final class VpnLightAppCallback implements StatusCallback {

    private final String url;
    private final ChatSession file;
    private final boolean fullScreen;
    private final ChatMessage message;
    private final Context context;

    private VpnLightAppCallback(String url, ChatSession file, boolean fullScreen, ChatMessage message, Context context) {
        this.url = url;
        this.file = file;
        this.fullScreen = fullScreen;
        this.message = message;
        this.context = context;
    }

    public static StatusCallback create(String url, ChatSession file, boolean fullScreen, ChatMessage message, Context context) {
        return new VpnLightAppCallback(url, file, fullScreen, message, context);
    }

    /**
     * The page opens for either status value. Title and light app id come from the session's name
     * and identifier.
     */
    @Override
    public void onResult(boolean status) {
        WebViewControlAction action = WebViewControlAction.newAction()
                .setUrl(url)
                .setTitle(file.name)
                .setFullScreen(fullScreen)
                .setLightAppId(file.identifier)
                .setChatMessage(message);
        // Only sessions of type LightApp go through LightAppOpener. equals is called on the
        // constant, so a null type takes the web view branch.
        if (SessionType.LightApp.equals(file.type)) {
            LightAppOpener.openLightApp(context, file, action);
        } else {
            context.startActivity(WebViewActivity.createIntent(context, action));
        }
    }
}
