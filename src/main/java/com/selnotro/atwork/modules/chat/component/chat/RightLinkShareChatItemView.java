/*
 * Shows an outgoing shared-link card in a chat list: a cover image, a title and an optional
 * summary inside a tappable bubble. Each constructor runs initView before initListeners, because
 * the listeners attach to contentView, which initView finds in the inflated layout. onPostMessage
 * casts the bound message to BusinessCardChatMessage and fills every view from its chat body. The
 * overridden accessors return the views inflated here to RightBasicUserChatItemView. A tap toggles
 * selection in select mode or opens the link page, and a long press outside select mode goes to
 * the shared long-click listener.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.app.Service;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.messaging.ChatLinkLauncher;
import com.selnotro.atwork.utils.ChatItemViewUtils;
import com.selnotro.atwork.utils.ImageLoader;

public class RightLinkShareChatItemView extends RightBasicUserChatItemView {


    private TextView titleView;
    private TextView summaryView;
    private ImageView coverView;
    private ImageView avatarView;
    private ChatSendStatusView sendStatusView;
    private ImageView selectView;
    private MessageSourceView messageSourceView;

    private LinearLayout contentView;

    private BusinessCardChatMessage message;


    /**
     * Kept from the constructor and passed to ChatLinkLauncher when a tap opens the link page.
     */
    private Context mContext;


    public RightLinkShareChatItemView(Context context) {
        super(context);
        this.mContext = context;
        initView();
        initListeners();
    }

    public RightLinkShareChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
        initListeners();
    }

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        return sendStatusView;
    }

    @Override
    protected ImageView getAvatarView() {
        return this.avatarView;
    }

    @Override
    protected ImageView getSelectView() {
        return this.selectView;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return this.messageSourceView;
    }

    @Override
    protected PostMessage getMessage() {
        return message;
    }

    /**
     * Inflates with this view as the root, so the layout's children become children of this row;
     * all the lookups below search that inflated tree.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_right_share_message_link, this);
        selectView = (ImageView) view.findViewById(R.id.right_share_select);
        avatarView = (ImageView) view.findViewById(R.id.chat_right_share_avatar);
        contentView = (LinearLayout) view.findViewById(R.id.chat_right_share_content);
        coverView = (ImageView) view.findViewById(R.id.chat_right_share_cover);
        titleView = (TextView) view.findViewById(R.id.chat_right_share_title);
        summaryView = (TextView) view.findViewById(R.id.link_summary);
        sendStatusView = (ChatSendStatusView) view.findViewById(R.id.chat_right_share_send_status);
        // The select marker is hidden as soon as the layout is inflated.
        selectView.setVisibility(View.GONE);
        messageSourceView = (MessageSourceView) view.findViewById(R.id.message_source_from);
    }

    /**
     * Builds a new options object on every call, caching both in memory and on disk. The same icon
     * is used while loading, for an empty URI and on failure, so the cover is never left blank.
     */
    public DisplayImageOptions getRectOptions() {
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
        contentView.setOnClickListener(this::onContentClick);
        contentView.setOnLongClickListener(this::onContentLongClick);
    }


    void onContentClick(View v) {
        // In select mode the tap flips message.select and passes the new value to select(); for
        // example, false becomes true and the row is marked selected.
        if (isSelectMode) {
            message.select = !message.select;
            select(message.select);
        } else {
            ChatLinkLauncher.openLinkPage(mContext, message);
        }
    }

    /**
     * Returns true only outside select mode, after handing the message to the listener; in select
     * mode it returns false, so the press is left unconsumed.
     */
    boolean onContentLongClick(View v) {
        boolean consumed = false;
        if (!isSelectMode) {
            chatItemLongClickListener.onBusinessCardLongClick(message);
            consumed = true;
        }

        return consumed;
    }

    @Override
    public void onPostMessage(PostMessage chatPostMessage) {
        super.onPostMessage(chatPostMessage);
        // Stored for the click handlers, which read message.select and pass this message on.
        this.message = (BusinessCardChatMessage) chatPostMessage;

        // The cover URL wins when it is non-empty; when it is null or empty, the cover is loaded
        // from coverMediaId through displayFormatted instead.
        if (!TextUtils.isEmpty(message.getChatBody().mCoverUrl)) {
            ImageLoader.displayImage(message.getChatBody().mCoverUrl, coverView, getRectOptions());
        } else {
            ImageLoader.displayFormatted(message.getChatBody().coverMediaId, coverView, getRectOptions());
        }



        // An empty or null title falls back to the link's url, so the title line always shows
        // something when a url is present.
        if (!TextUtils.isEmpty(message.getChatBody().title)){
            titleView.setText(message.getChatBody().title);
        } else {
            titleView.setText(message.getChatBody().url);
        }


        if (!TextUtils.isEmpty(message.getChatBody().title)){
            titleView.setText(message.getChatBody().title);
        } else {
            titleView.setText(message.getChatBody().url);
        }

        summaryView.setText(message.getChatBody().summary);

        // VISIBLE is set explicitly in the else branch, so a row that was hidden for an earlier
        // message with an empty summary shows the text again when it is bound anew.
        if (StringUtils.isEmpty(message.getChatBody().summary)) {
            summaryView.setVisibility(GONE);
        } else {
            summaryView.setVisibility(VISIBLE);
        }
    }

    /**
     * Burn and normal styles both run the base style first and then apply the same right-bubble
     * skin to contentView.
     */
    @Override
    protected void setBurnStyle() {
        super.setBurnStyle();
        ChatItemViewUtils.applyRightBubbleSkin(contentView);
    }

    @Override
    protected void setNormalStyle() {
        super.setNormalStyle();
        ChatItemViewUtils.applyRightBubbleSkin(contentView);
    }

}
