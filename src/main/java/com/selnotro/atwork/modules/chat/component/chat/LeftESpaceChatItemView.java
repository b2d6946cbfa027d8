/*
 * Shows an audio-meeting chat message on the left side of a chat list as a line saying who created
 * the meeting, with an avatar, a sender name shown only in discussion chats, and a selection
 * marker. onPostMessage binds the message, and the wrapper listeners created in initListeners
 * route taps to the package-private handlers here. onHeaderHidden and onHeaderShown switch select
 * mode on and off; in select mode, taps flip the message's select flag instead of reaching the
 * other actions. A message must be bound, and both listeners set through the setters, before the
 * user taps the row, because the handlers use them without null checks.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AudioMeetingChatMessage;
import com.selnotro.atwork.modules.chat.component.PostMessageListener;
import com.selnotro.atwork.modules.chat.listener.ChatMessageView;
import com.selnotro.atwork.modules.chat.listener.ChatItemLongClickListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemLongClickable;
import com.selnotro.atwork.modules.chat.listener.ChatListView;
import com.selnotro.atwork.modules.chat.listener.ChatFooterListener;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.utils.AvatarLoader;

public class LeftESpaceChatItemView extends RelativeLayout implements PostMessageListener, ChatItemLongClickable, ChatListView, ChatFooterListener {

    private Context mContext;
    private ImageView selectView;

    private TextView contentView;
    private ImageView avatarView;
    private TextView nameView;

    private AudioMeetingChatMessage message;
    /**
     * Starts false, is set true by onHeaderHidden and set false again by onHeaderShown.
     */
    private boolean selectMode;



    /**
     * initView must run first, because initListeners attaches to the child views that inflation
     * finds.
     */
    public LeftESpaceChatItemView(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        initView();
        initListeners();
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        //头像点击监听器
        avatarView.setOnClickListener(LeftESpaceChatClickListener.create(this));

        //头像长按监听器
        avatarView.setOnLongClickListener(LeftESpaceChatAvatarLongClickListener.create(this));

        // The content view gets its own click handlers, so a tap on the text does not also fire
        // the whole-row click below.
        contentView.setOnClickListener(LeftESpaceChatContentClickListener.create(this));
        contentView.setOnLongClickListener(LeftESpaceChatContentLongClickListener.create(this));

        // A click on the row outside the avatar and content also toggles selection in select mode.
        setOnClickListener(LeftESpaceChatWholeItemClickListener.create(this));
    }

    /**
     * 点击头像
     */
    void onAvatarClick(View v) {
        // Sender avatars of app messages do nothing when tapped.
        if (ChatType.App.equals(message.mFromType)) {
            return;
        }

        if (!selectMode && null != chatItemClickListener) {
            chatItemClickListener.onUserAvatarClick(message.from, message.mFromDomain);
        }
    }

    /**
     * 长按头像
     */
    boolean onAvatarLongClick(View v) {
        // A long press on the avatar acts only in discussion chats, but it is always consumed, so
        // no click follows it.
        if (!ChatType.Discussion.equals(message.mToType)) {
            return true;
        }

        if (!selectMode && null != chatItemClickListener) {
            chatItemClickListener.onUserAvatarLongClick(message.from, message.mFromDomain);
        }

        return true;
    }

    /**
     * 点击内容
     */
    void onContentClick(View v) {
        // Panels are hidden on every tap, whether or not select mode is on.
        chatItemClickListener.hideAllPanels();

        if (selectMode) {
            // Flips the stored flag and redraws the marker, e.g. false becomes true and shows
            // icon_selected.
            message.select = !message.select;
            select(message.select);
        }
    }

    /**
     * 长按内容
     */
    boolean onContentLongClick(View v) {
        // The long-click flag is recorded before the select-mode check, so it is set in both
        // modes.
        BurnStateManager.getInstance().setLongClicked(true);
        if (!selectMode) {
            chatItemLongClickListener.onChatPostLongClick(message);
            return true;
        }
        // Returning false leaves the long press unconsumed, so Android still delivers a click on
        // release, and that click toggles selection.
        return false;
    }

    /**
     * 点击聊天条目
     */
    void onItemClick(View v) {
        chatItemClickListener.hideAllPanels();

        if (selectMode) {
            message.select = !message.select;
            select(message.select);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        //加载布局
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children straight to this RelativeLayout.
        View view = inflater.inflate(R.layout.chat_left_text_message, this);

        //查找子组件
        avatarView = (ImageView) view.findViewById(R.id.chat_left_text_avatar);
        nameView = (TextView) view.findViewById(R.id.chat_left_text_username);
        contentView = (TextView) view.findViewById(R.id.chat_left_text_content);
        selectView = (ImageView) view.findViewById(R.id.left_text_select);


        // 不显示选择视图
        selectView.setVisibility(View.GONE);
        // 设置自动链接
        contentView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
    }

    @Override
    public void onHeaderShown() {
        // Leaving select mode only hides the marker; the select flag on each message keeps its
        // value.
        selectMode = false;
        selectView.setVisibility(View.GONE);
    }

    /**
     * Only swaps the marker image; the header callbacks control whether the marker is visible.
     */
    public void select(boolean isSelected) {
        if (isSelected) {
            selectView.setImageResource(R.mipmap.icon_selected);
        } else {
            selectView.setImageResource(R.mipmap.icon_seclect_no_circular);
        }
    }

    @Override
    public void onHeaderHidden() {
        selectMode = true;

        selectView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {

        // Other message types are ignored and leave the earlier binding on screen.
        if (!(postMessage instanceof AudioMeetingChatMessage)) {
            return;
        }
        message = (AudioMeetingChatMessage) postMessage;


        // The field already holds the new message here, but no view is updated when mIsActivity is
        // false.
        if (!message.mIsActivity) {
            return;
        }

        if (ChatType.Discussion.equals(postMessage.mToType)) {
            nameView.setVisibility(VISIBLE);
        } else {
            nameView.setVisibility(GONE);
        }

        // The sender id in message.from fills the placeholder of the localized meeting text.
        contentView.setText(String.format(getContext().getString(R.string.someone_create_audio_meeting), message.from));

        select(message.select);
        loadAvatar();
    }

    private void loadAvatar() {

        // App avatars are looked up by org id; user avatars are looked up by sender domain.
        if (ChatType.App.equals(message.mFromType)) {
            AvatarLoader.showAppAvatar(avatarView, message.from, message.mOrgId,false, true);
        } else {
            AvatarLoader.showUserAvatar(avatarView, message.from, message.mFromDomain, false, true);
        }
    }

    public String getMsgId() {
        // Gives null until a message has been bound.
        return null!= message ? message.deliveryId : null;
    }

    @Override
    public void setChatItemLongClickListener(ChatItemLongClickListener chatItemLongClickListener) {
        this.chatItemLongClickListener = chatItemLongClickListener;
    }

    private ChatItemLongClickListener chatItemLongClickListener;

    private ChatMessageView chatItemClickListener;

    @Override
    public void setChatItemClickListener(ChatMessageView chatItemClickListener) {
        this.chatItemClickListener = chatItemClickListener;
    }
}
