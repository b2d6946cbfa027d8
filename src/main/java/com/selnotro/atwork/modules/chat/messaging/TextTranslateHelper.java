/*
 * Keeps a text message's translation state (in-progress flag, visibility, result and source) and
 * redraws the chat list after each change. saveTranslation and setTranslateVisible also store the
 * message through ChatMessageService, while setTranslating changes only the in-memory state.
 */
package com.selnotro.atwork.modules.chat.messaging;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.translate.TranslateResult;
import com.selnotro.atwork.infrastructure.model.translate.TranslateSdk;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;

public class TextTranslateHelper {
    public static void saveTranslation(TextChatMessage chatMsg, String text) {
        // Ends the in-progress state and shows the result, then stores the message and refreshes
        // the list.
        updateTranslate(chatMsg, false, true, text);
        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, chatMsg);
        ChatHelper.refreshMessageList();
    }

    public static void setTranslateVisible(TextChatMessage textMessage, boolean visible) {
        textMessage.setTranslateVisible(visible);
        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, textMessage);
        ChatHelper.refreshMessageList();
    }

    /**
     * Both flags take the same value and the result is cleared, so starting a translation drops
     * any earlier result and setTranslating(false) hides it. Nothing is stored.
     */
    public static void setTranslating(TextChatMessage textMessage, boolean translating) {
        updateTranslate(textMessage, translating, translating, null);
        ChatHelper.refreshMessageList();
    }

    /**
     * The two known SDKs map to fixed resource labels, any other SDK falls back to the stored
     * label, and an empty string means there is no source to show.
     */
    public static String getTranslateSourceLabel(TextChatMessage chatMsg) {
        if (chatMsg.mTextTranslate != null) {
            if (TranslateSdk.YOUDAO == chatMsg.mTextTranslate.mTranslateSdk) {
                return AtworkApplication.getResourceString(R.string.source_youdao);
            } else if (TranslateSdk.GOOGLE == chatMsg.mTextTranslate.mTranslateSdk) {
                return AtworkApplication.getResourceString(R.string.source_google);
            } else if (!StringUtils.isEmpty(chatMsg.mTextTranslate.mTranslateSdkLabel)) {
                return chatMsg.mTextTranslate.mTranslateSdkLabel;
            }
        }
        return "";
    }

    /**
     * The TranslateResult is created lazily with the SDK configured at that moment, so later
     * config changes do not alter an existing message's source. The three state fields are
     * overwritten on every call.
     */
    private static void updateTranslate(TextChatMessage textMessage, boolean translating, boolean visible, String result) {
        if (textMessage.mTextTranslate == null) {
            textMessage.mTextTranslate = new TranslateResult();
            textMessage.mTextTranslate.mTranslateSdk = AppConfig.translateConfig.getTranslateSdk();
            if (TranslateSdk.YOUDAO == textMessage.mTextTranslate.mTranslateSdk) {
                textMessage.mTextTranslate.mTranslateSdkLabel = AtworkApplication.getResourceString(R.string.source_youdao);
            } else if (TranslateSdk.GOOGLE == textMessage.mTextTranslate.mTranslateSdk) {
                textMessage.mTextTranslate.mTranslateSdkLabel = AtworkApplication.getResourceString(R.string.source_google);
            }
        }
        textMessage.mTextTranslate.mVisible = visible;
        textMessage.mTextTranslate.mTranslating = translating;
        textMessage.mTextTranslate.mResult = result;
    }
}
