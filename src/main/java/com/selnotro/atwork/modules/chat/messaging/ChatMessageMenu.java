/*
 * Builds the action menus for a chat message as arrays of localized labels, read from resources
 * into static fields when the class initializes. One builder serves ordinary chats and one serves
 * discussions. Each adds items in a fixed order from per-message checks: message type, send side
 * and status, secret mode, file status and expiry, and app or domain switches. Each menu ends with
 * delete and more.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AppSettings;
import com.selnotro.atwork.infrastructure.orgsettings.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.target.ChatTarget;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageMenu {

    public static String copyLabel;
    public static String voicePhoneLabel;
    public static String voiceSpeakerLabel;
    public static String forwardLabel;
    public static String checkUnreadLabel;
    public static String unreadLabel;
    public static String readLabel;
    public static String undoLabel;
    public static String deleteLabel;
    public static String moreLabel;
    public static String saveToDropboxLabel;
    public static String voiceTranslateLabel;
    public static String showOriginalLabel;
    public static String textTranslateLabel;

    static {
        loadStrings();
    }

    /**
     * Runs from the static initializer and can be called again to reread every label from current
     * resources.
     */
    public static void loadStrings() {
        copyLabel = AtworkApplication.getResourceString(R.string.copy_item);
        voicePhoneLabel = AtworkApplication.getResourceString(R.string.voice_phone);
        voiceSpeakerLabel = AtworkApplication.getResourceString(R.string.voice_speak);
        voiceTranslateLabel = AtworkApplication.getResourceString(R.string.voice_translate);
        forwardLabel = AtworkApplication.getResourceString(R.string.forwarding_item);
        textTranslateLabel = AtworkApplication.getResourceString(R.string.text_translate);
        showOriginalLabel = AtworkApplication.getResourceString(R.string.text_show_original);

        checkUnreadLabel = AtworkApplication.getResourceString(R.string.check_unread_read);
        unreadLabel = AtworkApplication.getResourceString(R.string.user_un_read);
        readLabel = AtworkApplication.getResourceString(R.string.user_read);

        undoLabel = AtworkApplication.getResourceString(R.string.undo);
        deleteLabel = AtworkApplication.getResourceString(R.string.delete_item);
        moreLabel = AtworkApplication.getResourceString(R.string.more_item);
        saveToDropboxLabel = AtworkApplication.getResourceString(R.string.save_to_dropbox);

    }

    /**
     * Content items are offered only for messages not undone; undo, delete and more are checked
     * outside that block. The order is speaker or phone, copy, forward, saveToDropboxLabel, read
     * or unread, translation items, undo, delete, more. Forwarding is tested with isDropboxOrg
     * true, so chat records pass that part of the test.
     */
    public static String[] getMessageMenu(Context context, PostMessage postMessage, ReceiptInfo receiptInfo) {
        List<String> list = new ArrayList<>();

        if (!postMessage.isUndo()) {
            // At most one voice item appears, because shouldShowSpeaker and shouldShowPhoneItem
            // test opposite speaker modes.
            if (shouldShowSpeaker(context, postMessage)) {
                list.add(voiceSpeakerLabel);
            }

            if (shouldShowPhoneItem(context, postMessage)) {
                list.add(voicePhoneLabel);
            }

            if (isTextMessage(postMessage)) {
                list.add(copyLabel);
            }

            if (ChatMessageMenu.isForwardable(postMessage, true)) {
                list.add(forwardLabel);
            }

            // Here only DROPBOX_ENABLED and isFileAvailable decide; the discussion menu adds a
            // further check.
            if(AppConfig.DROPBOX_ENABLED && ChatMessageMenu.isFileAvailable(postMessage)) {
                list.add(saveToDropboxLabel);
            }

            // For the user's own sent messages exactly one of these two is added: read when
            // receiptInfo is present, unread when it is null.
            if (ChatMessageMenu.isUndoableWithSession(postMessage, receiptInfo)) {
                list.add(readLabel);
            }

            if (ChatMessageMenu.isUndoableWithoutSession(postMessage, receiptInfo)) {
                list.add(unreadLabel);
            }

            addTranslateItem(postMessage, list);
            addTextTranslateItem(postMessage, list);
        }



        if (ChatSendType.SENDER.equals(postMessage.chatSendType) && MessageStatus.Sended.equals(postMessage.chatStatus)) {
            list.add(undoLabel);
        }

        // Delete and more are added to every message, undone or not, and always come last.
        list.add(deleteLabel);
        list.add(moreLabel);

        return list.toArray(new String[list.size()]);
    }

    private static void addTranslateItem(PostMessage postMessage, List<String> list) {
        if(AppConfig.isVoiceTranslateEnabled() && (postMessage instanceof VoiceMessage)) {
            list.add(voiceTranslateLabel);
        }
    }

    /**
     * Offers show-original only while a non-empty translation is shown. Otherwise it offers
     * translate, including for a message whose translation exists but is hidden.
     */
    private static void addTextTranslateItem(PostMessage postMessage, List<String> list) {
        if(AppConfig.isTextTranslateEnabled() && (postMessage instanceof TextChatMessage)) {
            TextChatMessage textChatMessage = ((TextChatMessage) postMessage);
            if(!StringUtils.isEmpty(textChatMessage.getTranslationResult()) && textChatMessage.isTranslationShown()) {
                list.add(showOriginalLabel);
            } else {
                list.add(textTranslateLabel);
            }
        }
    }

    /**
     * Never forwardable: undone, Bing and voice messages, a business card whose body type matches
     * BusinessCard in any case, any ChatTarget, and an image in secret mode. Files follow the
     * expiry rule below. Red envelopes are rejected, and chat records are rejected only when
     * isDropboxOrg is false. For example, an image returns true outside secret mode and false
     * inside it.
     */
    public static boolean isForwardable(PostMessage postMessage,boolean isDropboxOrg) {
        boolean result = false;
        if (!postMessage.isUndo() && !(postMessage instanceof BingMessage) && !(postMessage instanceof VoiceMessage)) {
            if (postMessage instanceof BusinessCardChatMessage) { //名片分享会话不能转发
                BusinessCardChatMessage businessCardChatMessage = (BusinessCardChatMessage) postMessage;
                if (BusinessCardChatMessage.ChatBodyType.BusinessCard.toString().equalsIgnoreCase(businessCardChatMessage.getBodyType())) {
                    return false;
                }
            }

            // 密聊的图片消息无法转发
            if (!(postMessage instanceof ChatTarget)
                    && (!(postMessage instanceof ImageChatMessage) || !AppSettings.getInstance().isSecretMode())) {
                if (postMessage instanceof FileChatMessage) {
                    // 密聊的文件消息无法转发 + 文件过期无法转发
                    if (!AppSettings.getInstance().isSecretMode()) {
                        // A file is forwardable only outside secret mode, and only while a positive
                        // expiredTime is not on a day before the offset current time.
                        result = ((FileChatMessage) postMessage).expiredTime <= 0 || !DateUtils.isDifferentDay(DateUtils.getCurrentTimeWithOffset(), ((FileChatMessage) postMessage).expiredTime);
                    }
                } else if ((isDropboxOrg || !(postMessage instanceof MultipartChatMessage)) && !(postMessage instanceof RedEnvelopeMessage)) {
                    // 红包消息无法转发，聊天记录仅在参数允许时可转发
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Unlike getMessageMenu, this does not check isUndo, and for the user's own sent messages it
     * adds checkUnreadLabel instead of read or unread. discussion must be non-null whenever
     * DROPBOX_ENABLED is on and the message is an available file, because it is dereferenced
     * there.
     */
    public static String[] getDiscussionMessageMenu(Context context, Discussion discussion, PostMessage postMessage) {
        List<String> list = new ArrayList<>();

        if (shouldShowSpeaker(context, postMessage)) {
            list.add(voiceSpeakerLabel);
        }

        if (shouldShowPhoneItem(context, postMessage)) {
            list.add(voicePhoneLabel);
        }

        if (isTextMessage(postMessage)) {
            list.add(copyLabel);
        }

        if (ChatMessageMenu.isForwardable(postMessage,true)) {
            list.add(forwardLabel);
        }

        if(AppConfig.DROPBOX_ENABLED && isFileAvailable(postMessage)) {
            // Beyond the app switch, saving here needs an internal discussion or the domain's own
            // setting enabled.
            if(discussion.isInternalDiscussion() || DomainSettingsManager.getInstance().isDropboxEnabled()) {
                list.add(saveToDropboxLabel);
            }
        }

        if (ChatSendType.SENDER.equals(postMessage.chatSendType) && MessageStatus.Sended.equals(postMessage.chatStatus)) {
            list.add(checkUnreadLabel);
        }

        addTranslateItem(postMessage, list);
        addTextTranslateItem(postMessage, list);

        if (ChatSendType.SENDER.equals(postMessage.chatSendType) && MessageStatus.Sended.equals(postMessage.chatStatus)) {
            list.add(undoLabel);
        }

        list.add(deleteLabel);
        list.add(moreLabel);

        return list.toArray(new String[list.size()]);
    }

    /**
     * Fallback menu with only delete and more, in that order.
     */
    public static String[] getDefaultMenuItems() {
        List<String> list = new ArrayList<>();
        list.add(deleteLabel);
        list.add(moreLabel);

        return list.toArray(new String[list.size()]);
    }

    /**
     * Both this and isUndoableWithoutSession call equals on chatSendType itself, so that field
     * must be non-null here, unlike in the other checks.
     */
    private static boolean isUndoableWithSession(PostMessage postMessage, ReceiptInfo receiptInfo) {
        return (null != receiptInfo) &&
            postMessage.chatSendType.equals(ChatSendType.SENDER) && MessageStatus.Sended.equals(postMessage.chatStatus);
    }

    private static boolean isUndoableWithoutSession(PostMessage postMessage, ReceiptInfo receiptInfo) {
        return (null == receiptInfo) &&
            postMessage.chatSendType.equals(ChatSendType.SENDER) && MessageStatus.Sended.equals(postMessage.chatStatus);
    }

    private static boolean isTextMessage(PostMessage postMessage) {
        return (postMessage instanceof TextChatMessage);
    }

    /**
     * True only outside secret mode, for a file message that is not cancelled, failed or still
     * sending, and whose expiredTime, when positive, is not on a day before the offset current time.
     */
    private static boolean isFileAvailable(PostMessage postMessage) {
        boolean result = true;
        if(AppSettings.getInstance().isSecretMode()) {
            result = false;
        }else if(postMessage instanceof FileChatMessage) {
            FileChatMessage chatMessage = ((FileChatMessage) postMessage);
            if(FileStatus.SEND_CANCEL.equals(chatMessage.fileStatus)
                || FileStatus.SEND_FAIL.equals(chatMessage.fileStatus)
                || FileStatus.SENDING.equals(chatMessage.fileStatus)) {
                result = false;
            } else { // 过期无法保存
                if(chatMessage.expiredTime > 0 && DateUtils.isDifferentDay(DateUtils.getCurrentTimeWithOffset(), chatMessage.expiredTime)) {
                    result = false;
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * The org's speaker mode picks the item: not in speaker mode shows the speaker item, in
     * speaker mode shows the phone item. Each voice message gets exactly one of the two.
     */
    private static boolean shouldShowSpeaker(Context context, PostMessage postMessage) {
        return postMessage instanceof VoiceMessage && !OrgManager.getInstance().isSpeakerMode(context);
    }

    private static boolean shouldShowPhoneItem(Context context, PostMessage postMessage) {
        return postMessage instanceof VoiceMessage && OrgManager.getInstance().isSpeakerMode(context);
    }

}
