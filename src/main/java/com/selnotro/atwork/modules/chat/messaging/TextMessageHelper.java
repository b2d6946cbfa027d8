/*
 * Turns a text chat message into the string shown in the chat, followed by its translation when
 * one is visible.
 */
package com.selnotro.atwork.modules.chat.messaging;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

public class TextMessageHelper {
    /**
     * The branches are tested in order, so an at-all message keeps its text even when isUnknown is
     * set. Only at-all messages get the literal mention token replaced by the localized one, and
     * unknown or sentinel texts are replaced entirely.
     */
    public static String getDisplayText(TextChatMessage textMessage) {
        String text = textMessage.text;
        if (textMessage.atAll) {
            text = text.replace("@全部人员", "@" + AtworkApplication.getResourceString(R.string.at_all_group));
        } else if (textMessage.isUnknown) {
            text = AtworkApplication.getResourceString(R.string.unknown_message);
        } else if ("==known message==".equals(text)) {
            text = AtworkApplication.getResourceString(R.string.unknown_message);
        }
        return text;
    }

    /**
     * A second call changes nothing: it finds no translation, and the mention token has already
     * been replaced.
     */
    public static void refreshDisplayText(TextChatMessage textMessage) {
        textMessage.text = getTextWithTranslation(textMessage);
        // the translation is part of the text now, so it is neither appended nor shown again
        textMessage.mTextTranslate = null;
    }

    /**
     * The translation is appended after a blank line only when it exists, is visible and is
     * non-empty; text "Hi" with result "Salut" gives "Hi\n\nSalut".
     */
    public static String getTextWithTranslation(TextChatMessage textMessage) {
        if (textMessage.mTextTranslate == null || !textMessage.mTextTranslate.mVisible ||
                StringUtils.isEmpty(textMessage.mTextTranslate.mResult)) {
            return getDisplayText(textMessage);
        }
        return getDisplayText(textMessage) + "\n\n" + textMessage.mTextTranslate.mResult;
    }
}
