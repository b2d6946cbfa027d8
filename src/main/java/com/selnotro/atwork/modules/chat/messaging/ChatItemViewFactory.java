/*
 * Picks the chat row view for a PostMessage and the matching view-type number that lets rows of
 * the same kind be reused. createItemView and getItemViewType walk the same chain of checks. A
 * system-style message wins first, then a burn-enabled message with a known side, then the message
 * type. Some types are split further by a subtype: the gif flag, the article count, the share body
 * type, the audio meeting activity flag or the meeting notice chat style. Side comes only from
 * ChatMessageHelper through isLeftMessage and isRightMessage. When nothing matches, createItemView
 * logs and returns null, and getItemViewType returns -1.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.meeting.MeetingNoticeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AudioMeetingChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.DiscussionPostBase;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.chat.component.chat.HistoryDividerView;
import com.selnotro.atwork.modules.chat.component.chat.LeftBingTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftBingVoiceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftBurnChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftBusinessCardShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftESpaceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftFileChatDetailView;
import com.selnotro.atwork.modules.chat.component.chat.LeftGifChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftImageChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftLinkShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftMeetingNoticeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftMicroVideoChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftMultipartChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftOrgInviteShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftRedEnvelopeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftVoiceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftVoipChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.MeetingNoticeItemView;
import com.selnotro.atwork.modules.chat.component.chat.MultiImageArticleItemView;
import com.selnotro.atwork.modules.chat.component.chat.RedEnvelopeNoticeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RedEnvelopeRollbackNoticeView;
import com.selnotro.atwork.modules.chat.component.chat.RightBingTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightBingVoiceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightBurnChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightBusinessCardShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightESpaceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightFileChatDetailItem;
import com.selnotro.atwork.modules.chat.component.chat.RightGifChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightImageChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightLinkShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightMeetingNoticeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightMicroVideoChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightMultipartChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightOrgInviteShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightRedEnvelopeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightVoiceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightVoipChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.SingleImageArticleItemView;
import com.selnotro.atwork.modules.chat.component.chat.SystemChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.TemplateMessageView;

/**
 * 聊天View生产工厂, 主要用于提供实体类对应的view,
 * <p>
 * createItemView就是生产具体的view;
 * <p>
 * getItemViewType就是产出viewType编号, 以便提供复用
 */
public class ChatItemViewFactory {

    /**
     * View-type numbers handed out by getItemViewType. Each LEFT/RIGHT pair separates messages
     * that ChatMessageHelper places on either side. The values run without gaps from 0 to 42.
     */
    public static int TEXT_LEFT = 0;

    public static int TEXT_RIGHT = 1;

    public static int IMAGE_LEFT = 2;

    public static int IMAGE_RIGHT = 3;

    public static int VOICE_LEFT = 4;

    public static int VOICE_RIGHT = 5;

    public static int FILE_LEFT = 6;

    public static int FILE_RIGHT = 7;


    /**
     * Used when an Article message holds exactly one article; MULTI_ARTICLE covers two or more.
     */
    public static int SINGLE_ARTICLE = 8;

    public static int MULTI_ARTICLE = 9;

    /**
     * Returned for system-style messages, System-typed messages, inactive audio meetings and
     * Article messages whose article list is empty.
     */
    public static int SYSTEM = 10;

    /**
     * Number for HistoryDivider rows, which take no side.
     */
    public static int HISTORY_DIVIDER = 11;

    /**
     * Image messages whose ImageChatMessage.isGif flag is set get GIF_LEFT/GIF_RIGHT instead of
     * IMAGE_LEFT/IMAGE_RIGHT.
     */
    public static int GIF_LEFT = 12;

    public static int GIF_RIGHT = 13;

    /**
     * Share messages are split by body type: Link gives LINK_SHARE, BusinessCard gives
     * BUSINESS_CARD and OrgInviteBody gives ORG_INVITE.
     */
    public static int LINK_SHARE_LEFT = 14;

    public static int LINK_SHARE_RIGHT = 15;


    /**
     * Number for MicroVideo messages on either side.
     */
    public static int MICRO_VIDEO_LEFT = 16;

    public static int MICRO_VIDEO_RIGHT = 17;

    /**
     * Used for AUDIOMEETING messages whose mIsActivity flag is true; inactive ones become SYSTEM.
     */
    public static int ESPACE_LEFT = 18;

    public static int ESPACE_RIGHT = 19;

    public static int BUSINESS_CARD_LEFT = 20;

    public static int BUSINESS_CARD_RIGHT = 21;

    public static int ORG_INVITE_LEFT = 22;

    public static int ORG_INVITE_RIGHT = 23;

    /**
     * Here the right value, 24, comes before the left value, 25, the reverse of the other pairs.
     * Code must use the names, not assume that even numbers mean left.
     */
    public static int VOIP_RIGHT = 24;

    public static int VOIP_LEFT = 25;

    /**
     * Chosen ahead of any message type once burn is enabled and a side is known. A burn-enabled
     * Image on the left therefore gets BURN_LEFT, not IMAGE_LEFT.
     */
    public static int BURN_LEFT = 26;

    public static int BURN_RIGHT = 27;

    /**
     * Number for MULTIPART messages on either side.
     */
    public static int MULTIPART_LEFT = 28;

    public static int MULTIPART_RIGHT = 29;

    /**
     * TEMPLATE messages take one number whatever their side.
     */
    public static int TEMPLATE = 30;

    // 必应消息
    public static int BING_TEXT_LEFT = 31;

    /**
     * Number for BING_VOICE messages on the left; BING_TEXT and BING_VOICE each have a left and a
     * right value.
     */
    public static int BING_VOICE_LEFT = 32;

    public static int BING_TEXT_RIGHT = 33;

    public static int BING_VOICE_RIGHT = 34;

    // 会议消息
    public static int MEETING_NOTICE = 35;

    /**
     * Used only when MeetingNoticeMessage.isChatStyle() is true. Otherwise MEETING_NOTICE is used,
     * the same number given to DiscussionPostBase posts.
     */
    public static int MEETING_NOTICE_LEFT = 36;

    public static int MEETING_NOTICE_RIGHT = 37;

    // 红包
    public static int RED_ENVELOP_LEFT = 38;

    /**
     * Number for RED_ENVELOP messages not on the left.
     */
    public static int RED_ENVELOP_RIGHT = 39;

    // 领取红包提示消息
    public static int RED_ENVELOP_GRABBED = 40;

    // 回退消息
    public static int RED_ENVELOP_ROLLBACK = 41;

    // 没用的 view
    public static int UNUSED_VIEW_TYPE = 42;


    /**
     * Builds a new view on each call. Only the Article and TEMPLATE views receive chatSession;
     * every other view is built from the context alone. Branches that depend on side return at
     * once, while the side-free branches fill resultView and go on to the null check. A Text
     * message for which both side helpers return false leaves resultView null, writes an error log
     * and returns null.
     */
    public static View createItemView(Context context, PostMessage postMessage, ChatSession chatSession) {
        // Set only by side-free branches: System, HistoryDivider, Article, inactive AUDIOMEETING,
        // TEMPLATE, non-chat-style meeting notices, red envelope notices and DiscussionPostBase.
        ViewGroup resultView = null;
        // Tested before burn and type, so a system-style message of any type renders as a system
        // row.
        if (postMessage.isSystemStyle()) {
            return new SystemChatItemView(context);
        }

        // 阅后即焚消息未能区分左右时, 按消息类型继续匹配
        if (postMessage.isBurnEnabled()) {
            // For a burn-enabled message, the burn view replaces the view of any type once a side
            // is known; here right is asked before left.
            if (isRightMessage(postMessage)){
                return new RightBurnChatItemView(context);
            } else if (isLeftMessage(postMessage)){
                return new LeftBurnChatItemView(context);
            }
        }

        // Each typed branch asks the side helpers in turn. If both are false, no view is chosen
        // and control reaches the null log below.
        if (postMessage.getType().equals(PostMessage.MessageType.File)) {
            if (isRightMessage(postMessage)) {
                return new RightFileChatDetailItem(context);
            } else if (isLeftMessage(postMessage)) {
                return new LeftFileChatDetailView(context);
            }

        } else if (postMessage.getType().equals(PostMessage.MessageType.Text)) {
            if (isLeftMessage(postMessage)) {
                return new LeftTextChatItemView(context);
            } else if (isRightMessage(postMessage)) {
                return new RightTextChatItemView(context);
            }

        } else if (postMessage.getType().equals(PostMessage.MessageType.Image)) {
            // isGifMessage returns false for any message that is not an ImageChatMessage. Such
            // messages get the plain image view.
            if (isRightMessage(postMessage)) {
                return isGifMessage(postMessage) ? new RightGifChatItemView(context) : new RightImageChatItemView(context);
            } else if (isLeftMessage(postMessage)) {
                return isGifMessage(postMessage) ? new LeftGifChatItemView(context) : new LeftImageChatItemView(context);
            }

        } else if (postMessage.getType().equals(PostMessage.MessageType.System)) {
            // System-typed messages share the system view with system-style messages.
            resultView = new SystemChatItemView(context);

        } else if (postMessage.getType().equals(PostMessage.MessageType.UNKNOWN)) {
            // UNKNOWN messages are shown with the plain text views, so they still appear as a
            // bubble on their side.
            if (isRightMessage(postMessage)) {
                return new RightTextChatItemView(context);
            } else if (isLeftMessage(postMessage)) {
                return new LeftTextChatItemView(context);
            }

        } else if (postMessage.getType().equals(PostMessage.MessageType.HistoryDivider)) {
            // History divider rows take no side.
            resultView = new HistoryDividerView(context);

        } else if (postMessage.getType().equals(PostMessage.MessageType.Voice)) {
            // Voice messages pick the right view first, then the left one; if neither side helper
            // is true, no view is set.
            if (isRightMessage(postMessage)) {
                return new RightVoiceChatItemView(context);
            } else if (isLeftMessage(postMessage)) {
                return new LeftVoiceChatItemView(context);

            }
        } else if (postMessage.getType().equals(PostMessage.MessageType.Article)) {
            // This cast expects every Article-typed message to be an ArticleMessage; any other
            // class throws ClassCastException here.
            ArticleMessage article = (ArticleMessage) postMessage;

            // With one article the single view is used, with three the multi view, and with zero
            // the system view, so an empty Article never returns null.
            if (article.articles.size() == 1) {
                resultView = new SingleImageArticleItemView(context, chatSession);
            } else if (article.articles.size() > 1) {
                resultView = new MultiImageArticleItemView(context, chatSession);
            } else {
                resultView = new SystemChatItemView(context);
            }
        } else if (postMessage.getType().equals(PostMessage.MessageType.Share)) {
            // Share-typed messages are cast to BusinessCardChatMessage, so they must be that
            // class.
            BusinessCardChatMessage businessCardChatMessage = (BusinessCardChatMessage) postMessage;
            if (isRightMessage(postMessage)) {
                // The body type is compared with each enum constant's toString ignoring case. A
                // right-side message whose body type matches none of the three falls out of this
                // block and goes on to the left check.
                if (BusinessCardChatMessage.ChatBodyType.Link.toString().equalsIgnoreCase(businessCardChatMessage.getBodyType())) {
                    return new RightLinkShareChatItemView(context);
                } else if (BusinessCardChatMessage.ChatBodyType.BusinessCard.toString().equalsIgnoreCase(businessCardChatMessage.getBodyType())) {
                    return new RightBusinessCardShareChatItemView(context);
                } else if (BusinessCardChatMessage.ChatBodyType.OrgInviteBody.toString().equalsIgnoreCase(businessCardChatMessage.getBodyType())) {
                    return new RightOrgInviteShareChatItemView(context);
                }
            }

            // This is a separate if, not an else. A message whose side is known but whose body
            // type is unmatched ends with resultView null and is logged.
            if (isLeftMessage(postMessage)) {

                if (BusinessCardChatMessage.ChatBodyType.Link.toString().equalsIgnoreCase(businessCardChatMessage.getBodyType())) {
                    return new LeftLinkShareChatItemView(context);
                } else if (BusinessCardChatMessage.ChatBodyType.BusinessCard.toString().equalsIgnoreCase(businessCardChatMessage.getBodyType())) {
                    return new LeftBusinessCardShareChatItemView(context);
                } else if (BusinessCardChatMessage.ChatBodyType.OrgInviteBody.toString().equalsIgnoreCase(businessCardChatMessage.getBodyType())) {
                    return new LeftOrgInviteShareChatItemView(context);
                }


            }

        } else if (postMessage.getType().equals(PostMessage.MessageType.MicroVideo)) {

            // MicroVideo messages pick the right view first, then the left one.
            if (isRightMessage(postMessage)) {
                return new RightMicroVideoChatItemView(context);
            } else if (isLeftMessage(postMessage)) {
                return new LeftMicroVideoChatItemView(context);
            }
        } else if (postMessage.getType().equals(PostMessage.MessageType.AUDIOMEETING)) {

            // This cast expects every AUDIOMEETING message to be an AudioMeetingChatMessage.
            AudioMeetingChatMessage audioMeetingChatMessage = (AudioMeetingChatMessage) postMessage;

            // An inactive meeting is drawn as a system row without a side. An active one goes
            // right only when isRightMessage is true and otherwise goes left, with no left check.
            if (!audioMeetingChatMessage.mIsActivity) {
                resultView = new SystemChatItemView(context);
            } else {
                if (isRightMessage(postMessage)) {
                    return new RightESpaceChatItemView(context);
                } else {
                    return new LeftESpaceChatItemView(context);
                }
            }
        } else if (postMessage.getType().equals(PostMessage.MessageType.VOIP)) {


            // VOIP messages pick the right view first, then the left one.
            if (isRightMessage(postMessage)) {
                return new RightVoipChatItemView(context);
            } else if (isLeftMessage(postMessage)) {
                return new LeftVoipChatItemView(context);

            }

        } else if (postMessage.getType().equals(PostMessage.MessageType.MULTIPART)) {

            // MULTIPART messages pick the right view first, then the left one.
            if (isRightMessage(postMessage)) {
                return new RightMultipartChatItemView(context);
            } else if (isLeftMessage(postMessage)) {
                return new LeftMultipartChatItemView(context);
            }

        } else if (postMessage.getType().equals(PostMessage.MessageType.TEMPLATE)) {
            // Template views are built with chatSession, like article views.
            resultView = new TemplateMessageView(context, chatSession);
        } else if (postMessage.getType().equals(PostMessage.MessageType.BING_TEXT)) {
            // Bing text messages pick the right view first, then the left one.
            if (isRightMessage(postMessage)) {
                return new RightBingTextChatItemView(context);
            } else if (isLeftMessage(postMessage)) {
                return new LeftBingTextChatItemView(context);
            }
        } else if (postMessage.getType().equals(PostMessage.MessageType.BING_VOICE)) {

            // Bing voice messages pick the right view first, then the left one.
            if (isRightMessage(postMessage)) {
                return new RightBingVoiceChatItemView(context);
            } else if (isLeftMessage(postMessage)) {
                return new LeftBingVoiceChatItemView(context);
            }
        } else if (postMessage.getType().equals(PostMessage.MessageType.MEETING_NOTICE)) {
            // The chat style of the notice decides between a side bubble and a notice card.
            MeetingNoticeMessage meetingNoticeMessage = (MeetingNoticeMessage) postMessage;
            if (meetingNoticeMessage.isChatStyle()) {
                // In chat style, any message not on the left gets the right view.
                if (isLeftMessage(postMessage)) {
                    return new LeftMeetingNoticeChatItemView(context);
                } else {
                    return new RightMeetingNoticeChatItemView(context);
                }
            } else {
                // Non-chat-style notices use the side-free card. DiscussionPostBase posts use it
                // too.
                resultView = new MeetingNoticeItemView(context);
            }

        } else if (postMessage.getType().equals(PostMessage.MessageType.RED_ENVELOP)) {
            // Red envelope messages pick the right view first, then the left one.
            if (isRightMessage(postMessage)) {
                return new RightRedEnvelopeChatItemView(context);
            } else if (isLeftMessage(postMessage)) {
                return new LeftRedEnvelopeChatItemView(context);
            }
        } else if (postMessage.getType().equals(PostMessage.MessageType.RED_ENVELOP_GRABBED)) {
            // Notice that a red envelope was grabbed, shown without a side.
            resultView = new RedEnvelopeNoticeChatItemView(context);
        } else if (postMessage.getType().equals(PostMessage.MessageType.RED_ENVELOP_ROLLBACK)) {
            // Red envelope rollback notices, likewise shown without a side.
            resultView = new RedEnvelopeRollbackNoticeView(context);
        } else if (postMessage instanceof DiscussionPostBase) {
            // a discussion's meeting notice shows as the notice card
            resultView = new MeetingNoticeItemView(context);
        }


        // A null view here means no branch produced a view. The whole message is serialized
        // through JsonUtil into the log, so the unmatched fields can be seen.
        if (null == resultView) {
            LogUtil.e("msg error", "null view? -> " + JsonUtil.toJson(postMessage));
        }

        // Callers must handle null.
        return resultView;
    }


    /**
     * Gives the reuse number for the view that createItemView builds for the same message, walking
     * the same chain in the same order. For example, an active AUDIOMEETING message on the left
     * gives ESPACE_LEFT, and createItemView gives LeftESpaceChatItemView.
     */
    public static int getItemViewType(PostMessage postMessage) {
        // -1 stays only when no branch assigns or returns a number, for example a File message for
        // which both side helpers return false.
        int viewType = -1;
        if (postMessage.isSystemStyle()) {
            // Same priority as createItemView: system style outranks burn and type.
            return SYSTEM;
        }

        // 阅后即焚消息未能区分左右时, 按消息类型继续匹配
        if (postMessage.isBurnEnabled()) {
            // Burn numbers are returned only when a side helper is true. Otherwise matching goes
            // on by type.
            if (isRightMessage(postMessage)){
                return BURN_RIGHT;
            } else if (isLeftMessage(postMessage)){
                return BURN_LEFT;
            }

        }

        // File messages return the right number first, then the left one; if neither side helper
        // is true, the result stays -1.
        if (postMessage.getType().equals(PostMessage.MessageType.File)) {
            if (isRightMessage(postMessage)) {
                return FILE_RIGHT;
            } else if (isLeftMessage(postMessage)) {
                return FILE_LEFT;
            }

        } else if (postMessage.getType().equals(PostMessage.MessageType.Text)) {
            // Text checks left before right, as createItemView does for Text.
            if (isLeftMessage(postMessage)) {
                return TEXT_LEFT;
            } else if (isRightMessage(postMessage)) {
                return TEXT_RIGHT;
            }

        } else if (postMessage.getType().equals(PostMessage.MessageType.Image)) {
            if (isRightMessage(postMessage)) {
                // Gif detection matches createItemView, so a gif never shares a reuse number with
                // a still image.
                return isGifMessage(postMessage) ? GIF_RIGHT : IMAGE_RIGHT;
            } else if (isLeftMessage(postMessage)) {
                return isGifMessage(postMessage) ? GIF_LEFT : IMAGE_LEFT;
            }

        } else if (postMessage.getType().equals(PostMessage.MessageType.System)) {
            // System-typed messages share the SYSTEM number with system-style messages.
            viewType = SYSTEM;

        } else if (postMessage.getType().equals(PostMessage.MessageType.UNKNOWN)) {
            // UNKNOWN messages reuse the text numbers, in line with the text views built for them.
            if (isRightMessage(postMessage)) {
                return TEXT_RIGHT;
            } else if (isLeftMessage(postMessage)) {
                return TEXT_LEFT;
            }

        } else if (postMessage.getType().equals(PostMessage.MessageType.HistoryDivider)) {
            // History dividers take no side.
            viewType = HISTORY_DIVIDER;

        } else if (postMessage.getType().equals(PostMessage.MessageType.Voice)) {
            // Voice messages return the right number first, then the left one.
            if (isRightMessage(postMessage)) {
                return VOICE_RIGHT;
            } else if (isLeftMessage(postMessage)) {
                return VOICE_LEFT;

            }
        } else if (postMessage.getType().equals(PostMessage.MessageType.Article)) {
            // Same cast and same precondition as in createItemView.
            ArticleMessage article = (ArticleMessage) postMessage;

            // Article count maps as before: 1 gives SINGLE_ARTICLE (8), 2 or more give
            // MULTI_ARTICLE (9), and 0 gives SYSTEM (10).
            if (article.articles.size() == 1) {
                viewType = SINGLE_ARTICLE;
            } else if (article.articles.size() > 1) {
                viewType = MULTI_ARTICLE;
            } else {
                viewType = SYSTEM;
            }
        } else if (postMessage.getType().equals(PostMessage.MessageType.Share)) {
            // Share-typed messages are cast to BusinessCardChatMessage here as well.
            BusinessCardChatMessage businessCardChatMessage = (BusinessCardChatMessage) postMessage;


            // Left is tested before right here, and body types are compared in the same
            // case-insensitive way. An unmatched body type leaves -1.
            if (isLeftMessage(postMessage)) {
                if (BusinessCardChatMessage.ChatBodyType.Link.toString().equalsIgnoreCase(businessCardChatMessage.getBodyType())) {
                    return LINK_SHARE_LEFT;
                } else if (BusinessCardChatMessage.ChatBodyType.BusinessCard.toString().equalsIgnoreCase(businessCardChatMessage.getBodyType())) {
                    return BUSINESS_CARD_LEFT;
                } else if (BusinessCardChatMessage.ChatBodyType.OrgInviteBody.toString().equalsIgnoreCase(businessCardChatMessage.getBodyType())) {
                    return ORG_INVITE_LEFT;
                }
            }

            // Separate right-side check, reached when the left check returned nothing.
            if (isRightMessage(postMessage)) {
                if (BusinessCardChatMessage.ChatBodyType.Link.toString().equalsIgnoreCase(businessCardChatMessage.getBodyType())) {
                    return LINK_SHARE_RIGHT;
                } else if (BusinessCardChatMessage.ChatBodyType.BusinessCard.toString().equalsIgnoreCase(businessCardChatMessage.getBodyType())) {
                    return BUSINESS_CARD_RIGHT;
                } else if (BusinessCardChatMessage.ChatBodyType.OrgInviteBody.toString().equalsIgnoreCase(businessCardChatMessage.getBodyType())) {
                    return ORG_INVITE_RIGHT;
                }
            }


        } else if (postMessage.getType().equals(PostMessage.MessageType.MicroVideo)) {

            // Any message not on the left counts as right here, so this branch never yields -1.
            if (isLeftMessage(postMessage)) {
                return MICRO_VIDEO_LEFT;
            } else {
                return MICRO_VIDEO_RIGHT;
            }

        } else if (postMessage.getType().equals(PostMessage.MessageType.VOIP)) {

            // Same rule as MicroVideo: not left means VOIP_RIGHT.
            if (isLeftMessage(postMessage)) {
                return VOIP_LEFT;
            } else {
                return VOIP_RIGHT;
            }

        } else if (postMessage.getType().equals(PostMessage.MessageType.MULTIPART)) {

            // Same rule: not left means MULTIPART_RIGHT.
            if (isLeftMessage(postMessage)) {
                return MULTIPART_LEFT;
            } else {
                return MULTIPART_RIGHT;
            }
        } else if (postMessage.getType().equals(PostMessage.MessageType.AUDIOMEETING)) {


            // This cast expects every AUDIOMEETING message to be an AudioMeetingChatMessage.
            AudioMeetingChatMessage audioMeetingChatMessage = (AudioMeetingChatMessage) postMessage;

            // Inactive meetings share SYSTEM. Active ones return ESPACE_LEFT only when the message
            // is on the left, and ESPACE_RIGHT otherwise.
            if (!audioMeetingChatMessage.mIsActivity) {
                viewType = SYSTEM;
            } else {
                if (isLeftMessage(postMessage)) {
                    return ESPACE_LEFT;
                } else {
                    return ESPACE_RIGHT;
                }
            }
        } else if (postMessage.getType().equals(PostMessage.MessageType.TEMPLATE)) {
            // A single number for templates on either side.
            viewType = TEMPLATE;
        } else if (postMessage.getType().equals(PostMessage.MessageType.BING_TEXT)) {
            // Bing messages on neither side get the right number.
            if (isLeftMessage(postMessage)) {
                return BING_TEXT_LEFT;
            } else {
                return BING_TEXT_RIGHT;
            }
        } else if (postMessage.getType().equals(PostMessage.MessageType.BING_VOICE)) {
            if (isLeftMessage(postMessage)) {
                return BING_VOICE_LEFT;
            } else {
                return BING_VOICE_RIGHT;
            }
        } else if (postMessage.getType().equals(PostMessage.MessageType.MEETING_NOTICE)) {
            MeetingNoticeMessage meetingNoticeMessage = (MeetingNoticeMessage) postMessage;
            // Chat-style notices split by side, with left when isLeftMessage is true and right
            // otherwise. Card-style notices get MEETING_NOTICE.
            if (meetingNoticeMessage.isChatStyle()) {
                if (isLeftMessage(postMessage)) {
                    viewType = MEETING_NOTICE_LEFT;
                } else {
                    viewType = MEETING_NOTICE_RIGHT;
                }
            } else {
                viewType = MEETING_NOTICE;
            }


        }else if (postMessage.getType().equals(PostMessage.MessageType.RED_ENVELOP)) {
            // A red envelope not on the left counts as right.
            if (isLeftMessage(postMessage)) {
                viewType = RED_ENVELOP_LEFT;
            } else {
                viewType = RED_ENVELOP_RIGHT;
            }
        } else if (postMessage.getType().equals(PostMessage.MessageType.RED_ENVELOP_GRABBED)) {
            // The two red envelope notices take fixed numbers with no side.
            viewType = RED_ENVELOP_GRABBED;
        } else if (postMessage.getType().equals(PostMessage.MessageType.RED_ENVELOP_ROLLBACK)) {
            viewType = RED_ENVELOP_ROLLBACK;
        } else if (postMessage instanceof DiscussionPostBase) {
            // Reached only when getType() matched none of the types above. It shares
            // MEETING_NOTICE with card-style meeting notices.
            viewType = MEETING_NOTICE;
        }


        // Holds -1 when no branch set a number; otherwise the number from a side-free branch.
        return viewType;
    }


    /**
     * Only an ImageChatMessage carries the isGif flag; any other class counts as not a gif.
     */
    private static boolean isGifMessage(PostMessage postMessage) {
        if (postMessage instanceof ImageChatMessage) {
            return ((ImageChatMessage) postMessage).isGif;
        }

        return false;
    }


    /**
     * Side rules live only in ChatMessageHelper; both factory methods reach them through these
     * wrappers.
     */
    public static boolean isLeftMessage(PostMessage postMessage) {
        return ChatMessageHelper.isLeftMessage(postMessage);
    }

    /**
     * Right-side test used by both factory methods, passed straight to ChatMessageHelper.
     */
    public static boolean isRightMessage(PostMessage postMessage) {
        return ChatMessageHelper.isRightMessage(postMessage);
    }


}
