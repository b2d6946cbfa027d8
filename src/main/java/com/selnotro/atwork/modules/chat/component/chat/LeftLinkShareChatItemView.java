/*
 * Shows an incoming shared-link message: a cover image, a title and an optional summary inside a
 * bubble. After inflation the bubble gets a click and a long-click listener. A tap toggles
 * selection in select mode, or else opens the link page through ChatLinkLauncher. A long press
 * goes to the long-click listener as a business-card message. onPostMessage stores the message,
 * lets the base class bind the shared parts, then fills the cover, title and summary from the
 * message's chat body.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.messaging.ChatLinkLauncher;
import com.selnotro.atwork.utils.ImageLoader;

/**
 * Incoming link: cover, title and summary of the page; a tap opens the page.
 */
public class LeftLinkShareChatItemView extends LeftBasicUserChatItemView {

    private ImageView avatarView;
    private TextView nameView;
    private LinearLayout contentView;
    private ImageView coverView;
    private TextView titleView;
    private TextView summaryView;
    private ImageView selectView;
    private MessageSourceView messageSourceView;
    private BusinessCardChatMessage message;

    public LeftLinkShareChatItemView(Context context) {
        super(context);
        initView();
        initListeners();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_left_share_message_link, this);
        avatarView = (ImageView) view.findViewById(R.id.chat_left_share_avatar);
        nameView = (TextView) view.findViewById(R.id.chat_left_share_username);
        contentView = (LinearLayout) view.findViewById(R.id.chat_left_share_content);
        coverView = (ImageView) view.findViewById(R.id.chat_left_share_cover);
        titleView = (TextView) view.findViewById(R.id.chat_left_share_title);
        summaryView = (TextView) view.findViewById(R.id.link_summary);
        selectView = (ImageView) view.findViewById(R.id.left_share_select);
        messageSourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);
        // The selection mark starts hidden.
        selectView.setVisibility(GONE);
    }

    /**
     * Builds new options on every call, with disk and memory caching on. The same placeholder icon
     * shows while loading, for an empty source and on failure, so all three cases look alike.
     */
    private DisplayImageOptions getRectOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageOnLoading(R.mipmap.icon_copy_chat);
        builder.showImageForEmptyUri(R.mipmap.icon_copy_chat);
        builder.showImageOnFail(R.mipmap.icon_copy_chat);
        return builder.build();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        contentView.setOnClickListener(LeftLinkShareChatItemClickListener.create(this));
        contentView.setOnLongClickListener(LeftLinkShareChatItemLongClickListener.create(this));
    }

    void onLinkShareClick(View view) {
        // The page opens without any opener check, unlike the image row, so a tap outside select
        // mode always reaches ChatLinkLauncher.
        if (isSelectMode) {
            message.select = !message.select;
            select(message.select);
        } else {
            ChatLinkLauncher.openLinkPage(getContext(), message);
        }
    }

    boolean onLinkShareLongClick(View view) {
        // The press is consumed only outside select mode with a listener set. Otherwise false lets
        // Android go on to deliver a click.
        if (!isSelectMode && null != chatItemLongClickListener) {
            chatItemLongClickListener.onBusinessCardLongClick(message);
            return true;
        }
        return false;
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        // Assigned before super.onPostMessage, so getMessage already returns the new message
        // during the base call.
        message = (BusinessCardChatMessage) postMessage;
        super.onPostMessage(postMessage);
        // A nonempty mCoverUrl is loaded directly; otherwise coverMediaId goes to
        // displayFormatted. For example, mCoverUrl of null or "" falls through to the media id.
        if (!TextUtils.isEmpty(message.getChatBody().mCoverUrl)) {
            ImageLoader.displayImage(message.getChatBody().mCoverUrl, coverView, getRectOptions());
        } else {
            ImageLoader.displayFormatted(message.getChatBody().coverMediaId, coverView, getRectOptions());
        }
        // An empty title falls back to the page URL. For example, title "" with a url set shows
        // the url as the title.
        titleView.setText(TextUtils.isEmpty(message.getChatBody().title) ? message.getChatBody().url : message.getChatBody().title);
        summaryView.setText(message.getChatBody().summary);
        // GONE takes an empty summary out of the layout, so no blank line is left in the bubble.
        summaryView.setVisibility(StringUtils.isEmpty(message.getChatBody().summary) ? GONE : VISIBLE);
    }

    @Override
    protected void setNormalStyle() {
        // The base style is applied first, then this bubble gets the left-side background.
        super.setNormalStyle();
        contentView.setBackgroundResource(R.mipmap.bg_chat_left);
    }

    @Override
    protected ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    protected ImageView getSelectView() {
        return selectView;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return messageSourceView;
    }

    @Override
    protected TextView getNameView() {
        return nameView;
    }

    @Override
    protected TextView getConfirmEmergencyView() {
        // This layout has no emergency-confirm view, so callers get null.
        return null;
    }

    @Override
    protected PostMessage getMessage() {
        return message;
    }
}
