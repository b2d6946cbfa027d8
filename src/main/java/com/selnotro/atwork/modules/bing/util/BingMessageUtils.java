/*
 * Static helpers shared by the Bing screens. They map a Bing model to a chat session target, pick
 * Bing ids and display labels from messages, and show the watermark when the app config asks for
 * it. clearAcked updates both the unread store and the cached BingModel, and can then send UI
 * refreshes through BingBroadcastSender and BingDetailFragment.
 */
package com.selnotro.atwork.modules.bing.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.velbevan.db.service.dao.UnreadBingStore;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.model.bing.BingConfirmMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.bing.fragment.BingDetailFragment;
import com.selnotro.atwork.modules.bing.model.BingModel;
import com.selnotro.atwork.utils.FontUtils;
import com.selnotro.watermark.util.WatermarkRenderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 必应联系人与会话相关的工具类
 */
public class BingMessageUtils {
    /**
     * 根据传入的类型，获取对应的类型的ChatSession
     */
    @NonNull
    public static ChatSession buildTarget(BingModel bing) {
        // A non-empty org code makes a Discussion session with the org id and the source id as
        // identifier; otherwise a User session is returned with no identifier set.
        ChatSession bingSession = new ChatSession();
        if (!StringUtils.isEmpty(bing.mOrgCode)) {
            bingSession.orgId = bing.mOrgCode;
            bingSession.type = SessionType.Discussion;
            bingSession.identifier = bing.mSourceId;
        } else {
            bingSession.type = SessionType.User;
        }
        return bingSession;
    }

    public static String getBingId(PostMessage message) {
        // Bing messages give their own Bing id; any other message gives its to field.
        return message instanceof BingMessage ? ((BingMessage) message).mBingId : message.to;
    }

    public static List<String> extractBingIds(List<BingMessage> bingMessages) {
        // Keeps input order and duplicates; an empty list gives an empty list.
        List<String> bingIds = new ArrayList<>();
        for (BingMessage bingMessage : bingMessages) {
            bingIds.add(bingMessage.mBingId);
        }
        return bingIds;
    }

    public static void showWatermark(Context context, View decorView) {
        // Only the mode "show", in any letter case, makes the view visible and draws the
        // watermark; other modes leave the view untouched.
        if ("show".equalsIgnoreCase(AppConfig.getInstance().getWatermarkMode())) {
            decorView.setVisibility(View.VISIBLE);
            WatermarkRenderer.render(context, decorView);
        }
    }

    public static String getSearchLabel(SearchBingItem bingItem) {
        // The Bing message takes priority over the plain message: text gives its content and voice
        // gives the voice label, while other Bing types fall through to the checks on message.
        if (null != bingItem.bingMessage) {
            if (bingItem.bingMessage instanceof BingTextMessage) {
                return ((BingTextMessage) bingItem.bingMessage).mContent;
            } else if (bingItem.bingMessage instanceof BingVoiceMessage) {
                return AtworkApplication.getResourceString(R.string.bing_pop_label_voice, new Object[0]);
            }
        }

        if (bingItem.message instanceof FileChatMessage) {
            return AtworkApplication.getResourceString(R.string.bing_pop_label_attachment, new Object[0]);
        } else if (bingItem.message instanceof VoiceMessage) {
            return AtworkApplication.getResourceString(R.string.bing_pop_label_voice, new Object[0]);
        } else if (bingItem.message instanceof ImageChatMessage) {
            return AtworkApplication.getResourceString(R.string.bing_pop_label_img, new Object[0]);
        } else if (bingItem.message instanceof BingConfirmMessage) {
            return AtworkApplication.getResourceString(R.string.had_confirmed, new Object[0]);
        }

        // Fallback for any other message type, so message must not be null when this line is
        // reached.
        return bingItem.message.getSubtitle();
    }

    public static void clearAcked(AckPostMessage message, boolean needUpdateView) {
        String bingUser = message.bingFrom;

        // The set drops repeated ack ids before they are removed from the unread store.
        UnreadBingStore.getInstance().removeUnreadBatch(bingUser, new HashSet<>(message.ackIds));

        BingModel bing = BingManager.getInstance().findBing(AtworkApplication.appContext, bingUser);
        // The cached model may be missing, in which case only the store is updated.
        if (bing != null) {
            bing.mUnreadIds.removeAll(message.ackIds);
            // The at-me flag is cleared only when the acknowledged ids include the message that
            // mentioned the user. For example, unread ids a and b with at-message b and an ack of
            // a alone leave the flag set.
            if (bing.mAtMe && message.ackIds.contains(bing.mAtMessageId)) {
                bing.mAtMe = false;
                bing.mAtMessageId = null;
            }
        }

        // With needUpdateView false only the data changes: no broadcast is sent and no notice is
        // cleared.
        if (needUpdateView) {
            //通知整体刷新界面
            BingBroadcastSender.sendRefreshUiTotally();
            //更新bingtab的badge
            BingBroadcastSender.sendRefreshBingCount();
            //通知bing详情页刷新
            BingDetailFragment.broadcastRefreshUi();

            BingManager.getInstance().clearNoticeForMessage(message);
        }

    }

    public static void applyBlueText(TextView view, String content) {
        // Highlights the content in the view with the common blue colour.
        FontUtils.highlightText(view, content, R.color.common_blue_bg);
    }

    public static String getPreviewText(PostMessage postMessage) {
        // File, voice and image messages give a type label, text chat gives its text, and every
        // other type gives the empty string.
        String text = "";
        if (postMessage instanceof FileChatMessage) {
            text = AtworkApplication.getResourceString(R.string.bing_pop_label_attachment, new Object[0]);
        } else if (postMessage instanceof VoiceMessage) {
            text = AtworkApplication.getResourceString(R.string.bing_pop_label_voice, new Object[0]);
        } else if (postMessage instanceof ImageChatMessage) {
            text = AtworkApplication.getResourceString(R.string.bing_pop_label_img, new Object[0]);
        } else if (postMessage instanceof TextChatMessage) {
            text = ((TextChatMessage) postMessage).text;
        }
        return text;
    }
}
