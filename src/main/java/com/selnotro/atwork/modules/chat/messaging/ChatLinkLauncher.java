/*
 * Opens a business card chat message's page in the in-app web view. openOrgPage builds an
 * organization profile URL from the card's org fields and a language, while openLinkPage uses the
 * link the message already carries. Both hand off to openInWebView, which attaches the card's chat
 * body to the launch action and starts the activity.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.utils.locale.LocaleUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChatLinkLauncher {
    public static void openOrgPage(Context context, BusinessCardChatMessage bizCardMsg) {
        ChatMessage chatMessage = bizCardMsg.getChatBody();
        if (chatMessage == null) {
            return;
        }
        String title = chatMessage.title;
        String lang = chatMessage.mLang;
        // An empty mLang is replaced by the device locale tag before formatting, so the language
        // argument is not taken from an empty message field.
        if (TextUtils.isEmpty(lang)) {
            lang = LocaleUtils.getLocaleTag(context);
        }
        String encodeOrgName;
        // The name is URL-encoded as UTF-8 because it is placed inside a URL, and spaces become
        // plus signs, so "North Team" becomes "North+Team". If encoding throws, the raw name is
        // used as is.
        try {
            encodeOrgName = URLEncoder.encode(chatMessage.mOrgName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodeOrgName = chatMessage.mOrgName;
        }
        // The profile URL template is filled by position in this order: org code, encoded name,
        // avatar, domain id, language.
        String url = String.format(ApiConfig.getInstance().getOrgProfileUrl(), chatMessage.mOrgCode, encodeOrgName, chatMessage.mOrgAvatar, chatMessage.mOrgDomainId, lang);
        openInWebView(context, url, title, bizCardMsg);
    }

    public static void openLinkPage(Context context, BusinessCardChatMessage bizCardMsg) {
        ChatMessage chatMessage = bizCardMsg.getChatBody();
        // With no chat message on the card there is no link to open.
        if (chatMessage == null) {
            return;
        }
        openInWebView(context, chatMessage.url, chatMessage.title, bizCardMsg);
    }

    /**
     * Reads the chat body from the card again instead of taking it as a parameter, so the web view
     * gets the same ChatMessage the caller already checked for null.
     */
    private static void openInWebView(Context context, String targetUrl, String title, BusinessCardChatMessage bizCardMsg) {
        Intent intent = WebViewActivity.createIntent(context,
                WebViewControlAction.newAction()
                        .setUrl(targetUrl)
                        .setTitle(title)
                        .setChatMessage(bizCardMsg.getChatBody()));
        context.startActivity(intent);
    }
}
