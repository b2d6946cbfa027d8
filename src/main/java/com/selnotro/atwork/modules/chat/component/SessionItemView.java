package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevan.cache.DiscussionCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.component.NewMessageTipView;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.FriendPostFrom;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.SystemPostFrom;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ViewVisibilityUtils;
import com.selnotro.atwork.modules.chat.messaging.MessageTextHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.selnotro.atwork.modules.contact.util.ContactAvatarHelper;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.TimeUtils;
import com.selnotro.atwork.utils.ViewAnimUtil;
import com.melletix.k9.activity.setup.DisplayUtils;

import java.util.List;
import java.util.UUID;

/**
 * One row of the chat session list: avatar, title, last message, time, unread badge and state
 * icons.
 */
public class SessionItemView extends RelativeLayout {
    private Context mContext;
    private ChatSession session;

    private View rootView;
    private ImageView avatarView;
    private RelativeLayout titleArea;
    private TextView titleView;
    private TextView lastMessageView;
    private TextView timeView;
    private NewMessageTipView newMessageTip;
    private ImageView statusImage;
    private TextView statusText;
    private ImageView silenceIcon;
    private ImageView topIcon;
    private ImageView discussionLabelView;
    private View lineView;

    /**
     * This constructor sets mContext; the single-argument constructor below does not.
     */
    public SessionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        mContext = context;
        ViewAnimUtil.scaleHeightDefault(rootView);
        ViewAnimUtil.scaleHeightAndWidth(avatarView, 1.1F);
    }

    public SessionItemView(Context context) {
        super(context);
        initViews();
        ViewAnimUtil.scaleHeightDefault(rootView);
        ViewAnimUtil.scaleHeightAndWidth(avatarView, 1.1F);
    }

    public void hideNewMessageTip() {
        newMessageTip.setVisibility(GONE);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.component_chat_list_head, this);
        rootView = root.findViewById(R.id.rl_root);
        avatarView = (ImageView) root.findViewById(R.id.chat_item_avatar);
        titleArea = (RelativeLayout) root.findViewById(R.id.rl_title_area);
        titleView = (TextView) root.findViewById(R.id.chat_item_title);
        lastMessageView = (TextView) root.findViewById(R.id.chat_item_last_message);
        timeView = (TextView) root.findViewById(R.id.chat_item_time);
        newMessageTip = (NewMessageTipView) root.findViewById(R.id.chat_item_new_messages_count);
        statusImage = (ImageView) root.findViewById(R.id.chat_item_status_image);
        statusText = (TextView) root.findViewById(R.id.chat_item_status_text);
        silenceIcon = (ImageView) root.findViewById(R.id.iv_notify_silence);
        topIcon = (ImageView) root.findViewById(R.id.iv_top_stick);
        discussionLabelView = (ImageView) root.findViewById(R.id.iv_label_internal_discussion);
        lineView = root.findViewById(R.id.iv_line_chat_list);

    }

    public void bindSession(final ChatSession session) {
        // This must be computed before this.session is replaced, or the session would always be
        // compared with itself.
        boolean sessionChanged = isSessionChanged(session);
        this.session = session;

        // updateLastMessageStatus reads this.session, so the assignment above must come first.
        setLastMessageContent(session);
        updateLastMessageStatus();
        // This default is overridden by setNewMessageNumView below.
        newMessageTip.showDot();
        timeView.setText(TimeUtils.getSimpleRelativeTime(AtworkApplication.appContext, session.lastTimestamp));
        setTopView(session);
        setNewMessageNumView(session);

        ContactAvatarHelper.loadAvatarByIdentifier(avatarView, titleView, session, true);
        setNotifySilenceView(session);
        setInternalDiscussionLabel(session);
    }

    private void setTopView(ChatSession session) {
        if (session.isTop()) {
            topIcon.setVisibility(VISIBLE);
        } else {
            topIcon.setVisibility(GONE);
        }
    }

    private void setNewMessageNumView(ChatSession session) {
        // Badge visibility follows the unread count. Its style follows newMessageType and falls
        // back to showing the number.
        if (session.getUnreadCount() > 0) {
            newMessageTip.setVisibility(VISIBLE);
        } else {
            newMessageTip.setVisibility(GONE);
        }

        if (ChatSession.SessionNewMessageType.RedDot.equals(session.newMessageType)) {
            newMessageTip.showDot();
        } else if (ChatSession.SessionNewMessageType.Icon.equals(session.newMessageType)) {
            newMessageTip.showImage(session.newMessageContent);
        } else {
            newMessageTip.showNumber(session.getUnreadCount());
        }
    }

    private boolean isSessionChanged(ChatSession session) {
        // True on the first bind, when no session is held yet, and whenever equals reports a
        // different session.
        return this.session == null || !this.session.equals(session);
    }

    public void setInternalDiscussionLabel(ChatSession session) {
        // A cache hit sets the label synchronously. A miss fetches it. Non-discussion sessions
        // never show it.
        if (SessionType.Discussion.equals(session.type)) {
            Discussion discussion = DiscussionCache.getInstance().getDiscussion(session.identifier);
            if (discussion != null) {
                updateDiscussionLabel(discussion);
            } else {
                setInternalDiscussionLabelAsync(session);
            }
        } else {
            hideDiscussionLabel();
        }
    }

    public void setInternalDiscussionLabelAsync(final ChatSession session) {
        // The fresh tag marks this request. If the row is rebound and a newer tag is set, a late
        // callback sees the mismatch and leaves the view alone.
        final String requestTag = UUID.randomUUID().toString();
        discussionLabelView.setTag(requestTag);
        // Hidden while loading, so a reused row does not keep the label of its previous session.
        hideDiscussionLabel();

        DiscussionManager.getInstance().fetchDiscussion(getContext(), session.identifier, new DiscussionApi.DiscussionGetCallback() {
            @Override
            public void onSuccess(@NonNull Discussion discussion) {
                if (requestTag.equals(discussionLabelView.getTag())) {
                    updateDiscussionLabel(discussion);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (requestTag.equals(discussionLabelView.getTag())) {
                    hideDiscussionLabel();
                }
                // The error is reported even when the result is stale.
                ErrorHandler.handleError(errorCode);
            }
        });
    }

    public void updateDiscussionLabel(Discussion discussion) {
        if (discussion.isInternalDiscussion()) {
            setTitleViewMaxWidth(true);
            discussionLabelView.setVisibility(VISIBLE);
        } else {
            hideDiscussionLabel();
        }
    }

    public void hideDiscussionLabel() {
        setTitleViewMaxWidth(false);
        discussionLabelView.setVisibility(GONE);
    }

    /**
     * Title max width = screen width − avatar (55.4dp + 11dp) − time text width − 11dp − 25dp −
     * label width (only when shown). Example at density 3 with a 1080 px screen, 120 px time text
     * and no label: about 1080 − 199 − 153 − 75 = 653 px. getWidth() of the label is 0 until it
     * has been laid out.
     */
    public void setTitleViewMaxWidth(boolean isVisible) {
        int avatar_right_margin = DensityUtils.dip2px(getContext(), 11.0F);
        int width_avatar = DensityUtils.dip2px(getContext(), 55.4f) +
                avatar_right_margin;

        int right_margin = DensityUtils.dip2px(getContext(), 11.0F);
        int widthTv = ViewVisibilityUtils.measureWidth(timeView) +
                right_margin;

        int widthIcon = 0;
        if (isVisible) {
            widthIcon = discussionLabelView.getWidth();
        }

        int iconLayout = DensityUtils.dip2px(getContext(), 25.0F);
        int maxWidth = DisplayUtils.getScreenWidth(getContext()) - widthIcon - width_avatar
                - widthTv - iconLayout;

        titleView.setMaxWidth(maxWidth);
    }

    public void setNotifySilenceView(ChatSession session) {
        // The tag discards answers from an earlier bind of a reused row. A null answer hides the
        // icon.
        final String tag = UUID.randomUUID().toString();
        silenceIcon.setTag(tag);
        ChatDataStore.getInstance().querySessionSilence(session.identifier, isSilence -> updateSilenceIcon(tag, isSilence));
    }

    void updateSilenceIcon(String tag, Boolean isSilence) {
        if (tag.equals(silenceIcon.getTag())) {
            if (null != isSilence) {
                ViewVisibilityUtils.setVisible(silenceIcon, isSilence);
            } else {
                silenceIcon.setVisibility(GONE);
            }
        }
    }

    private void updateLastMessageStatus() {
        if (MessageStatus.Sended.equals(session.lastMessageStatus)) {
            statusImage.setVisibility(GONE);
        } else if (MessageStatus.Not_Send.equals(session.lastMessageStatus)) {
            statusImage.setImageResource(R.mipmap.icon_failure);
            statusImage.setVisibility(VISIBLE);
        } else if (MessageStatus.Sending.equals(session.lastMessageStatus)) {
            statusImage.setImageResource(R.mipmap.message_sending);
            statusImage.setVisibility(VISIBLE);
        }
    }

    private void setLastMessageContent(ChatSession session) {
        // This is cleared first so a reused row does not keep a previous label. Branches are
        // checked in priority order: At, Emergency, RedEnvelope, draft, last text, empty.
        statusText.setVisibility(GONE);
        if (ChatSession.SessionShowType.At.equals(session.lastMessageShowType)) {
            statusText.setVisibility(VISIBLE);
            statusText.setText(getResources().getString(R.string.at));
            if (StringUtils.isEmpty(session.lastMessageText)) {
                lastMessageView.setText("");
                lastMessageView.setTextColor(getSecondaryTextColor());
            } else {
                lastMessageView.setText(KeyboardUtil.formatSessionText(session, session.lastMessageText));
                lastMessageView.setTextColor(getSecondaryTextColor());
            }
        } else if (ChatSession.SessionShowType.Emergency.equals(session.lastMessageShowType)) {
            statusText.setText(getResources().getString(R.string.emergency));
            statusText.setVisibility(VISIBLE);
            lastMessageView.setText("");

        } else if (ChatSession.SessionShowType.RedEnvelope.equals(session.lastMessageShowType)) {
            lastMessageView.setText(KeyboardUtil.formatSessionText(session, session.lastMessageText));
            lastMessageView.setTextColor(getTipsColor());

        } else if (!StringUtils.isEmpty(session.draft)) {
            statusText.setVisibility(VISIBLE);
            statusText.setText(getResources().getString(R.string.draft));
            lastMessageView.setText(session.draft);
            lastMessageView.setTextColor(getSecondaryTextColor());
        } else if (!StringUtils.isEmpty(session.lastMessageText)) {
            lastMessageView.setText(KeyboardUtil.formatSessionText(session, session.lastMessageText));
            if (ChatSession.SessionShowType.Audio.equals(session.lastMessageShowType)) {
                loadAudioPreview(session);
            } else {
                styleLastMessageText(session);
            }
        } else {
            lastMessageView.setText("");
            lastMessageView.setTextColor(getSecondaryTextColor());
        }
    }

    /**
     * For audio, the text colour depends on the loaded messages. The tag drops results that arrive
     * after the row is rebound.
     */
    private void loadAudioPreview(ChatSession session) {
        final String tag = UUID.randomUUID().toString();
        lastMessageView.setTag(tag);
        ChatMessageService.getInstance().loadLatestMessages(mContext, session.identifier, messages -> updateLastMessageColor(tag, messages));
    }

    void updateLastMessageColor(String tag, List messageList) {
        if (lastMessageView.getTag() != null && tag.equals(lastMessageView.getTag())) {
            // Red only when the first loaded message is an unplayed voice message from someone
            // else. An empty list counts as from self, so it stays grey.
            if (isFirstAudioUnplayed(messageList) && !isFirstFromSelf(messageList)) {
                lastMessageView.setTextColor(getTipsColor());
            } else {
                lastMessageView.setTextColor(getSecondaryTextColor());
            }
        }
    }

    private int getMainColor() {
        return Color.parseColor("#1A98FF");
    }

    private int getTipsColor() {
        return Color.parseColor("#FF5858");
    }

    private int getSecondaryTextColor() {
        return Color.parseColor("#888888");

    }


    private void styleLastMessageText(ChatSession session) {
        // System tips from this identifier get parts of their text highlighted.
        if ("workplus_system".equals(session.identifier)) {
            lastMessageView.setTextColor(getSecondaryTextColor());
            SpannableString span = new SpannableString(session.lastMessageText);
            // The tip is formatted with an empty argument to get its fixed prefix. Highlighting
            // starts at the prefix length, which matches the inserted name only when the text
            // begins with that prefix.
            String orgName = getContext().getString(R.string.tip_approved_to_join_org, "");
            if (session.lastMessageText.contains(orgName)) {
                span.setSpan(new ForegroundColorSpan(getMainColor()), orgName.length(), session.lastMessageText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastMessageView.setText(span);
            } else if (session.lastMessageText .endsWith(getContext().getString(R.string.tip_rejected_to_join_org_end_key))) {
                // Exactly 4 space-separated words are expected. Words 0 and 2 are highlighted, and
                // the span for word 2 ends one before word 3 to leave out the space. Example: "A x
                // B y" highlights 0..1 and 4..5. indexOf finds the first occurrence, so a repeated
                // word shifts the span.
                String[] partTexts = session.lastMessageText.split(" ");
                if (partTexts.length == 4) {
                    span.setSpan(new ForegroundColorSpan(getMainColor()), 0, partTexts[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int rejectStart = session.lastMessageText.indexOf(partTexts[2]);
                    int rejectEnd = session.lastMessageText.indexOf(partTexts[3]);
                    span.setSpan(new ForegroundColorSpan(getMainColor()), rejectStart, rejectEnd - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                lastMessageView.setText(span);
            } else if (session.lastMessageText.endsWith(getContext().getString(R.string.tip_org_end_key))) {
                String[] partTexts = session.lastMessageText.split(" ");
                // Same scheme with 6 words: words 0, 2 and 4 are highlighted, each ending before
                // the following word's separating space.
                if (partTexts.length == 6) {
                    span.setSpan(new ForegroundColorSpan(getMainColor()), 0, partTexts[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int expireStart = session.lastMessageText.indexOf(partTexts[2]);
                    int expireEnd = session.lastMessageText.indexOf(partTexts[3]);
                    span.setSpan(new ForegroundColorSpan(getMainColor()), expireStart, expireEnd - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int addStart = session.lastMessageText.indexOf(partTexts[4]);
                    int addEnd = session.lastMessageText.indexOf(partTexts[5]);
                    span.setSpan(new ForegroundColorSpan(getMainColor()), addStart, addEnd - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                lastMessageView.setText(span);
            }
        } else if (SystemPostFrom.FROM.equals(session.identifier)) {
            lastMessageView.setTextColor(getSecondaryTextColor());
            MessageTextHelper.setMessageText(lastMessageView, session.lastMessageText);
        } else if(FriendPostFrom.FROM.equals(session.identifier)){
            lastMessageView.setTextColor(getSecondaryTextColor());
            SpannableString span = new SpannableString(session.lastMessageText);
            // Formatted with an empty argument to get the fixed part. Everything before it is
            // highlighted.
            String send_verify_tip = getContext().getString(R.string.tip_invite_friend,"");
            String receive_verify_head = getContext().getString(R.string.me_accept_friend_tip_head);
            String receive_verify_tail = getContext().getString(R.string.me_accept_friend_tip_tail);
            if(session.lastMessageText.contains(send_verify_tip)){
                int lastIndex = session.lastMessageText.indexOf(send_verify_tip);
                span.setSpan(new ForegroundColorSpan(getMainColor()),0,lastIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastMessageView.setText(span);
            }else if(session.lastMessageText.contains(receive_verify_head) &&
                    session.lastMessageText.contains(receive_verify_tail)){
                // The span runs from the head's length to the tail, which matches the text between
                // them only when the text starts with the head.
                int tipLen = receive_verify_head.length();
                int lastIndex = session.lastMessageText.indexOf(receive_verify_tail);
                span.setSpan(new ForegroundColorSpan(getMainColor()),tipLen,lastIndex ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastMessageView.setText(span);
            }
        }else{
            lastMessageView.setTextColor(getSecondaryTextColor());
        }

    }


    public void setLineVisible(boolean isVisible) {
        ViewVisibilityUtils.setVisible(lineView, isVisible);
    }

    private boolean isFirstAudioUnplayed(List<PostMessage> messages) {
        if (messages.size() > 0 && messages.get(0) instanceof VoiceMessage &&
                !((VoiceMessage) messages.get(0)).play) {
            return true;
        }
        return false;
    }

    private boolean isFirstFromSelf(List<PostMessage> messages) {
        if (messages.size() > 0) {
            PostMessage firstMessage = messages.get(0);
            return !TextUtils.isEmpty(firstMessage.from) &&
                    firstMessage.from.equalsIgnoreCase(AccountManager.getInstance().getLoginUserId(getContext()));
        }
        // With no messages this answers true, so an empty list never gets the highlight colour.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public ChatSession getSession() {
        return session;
    }

}
