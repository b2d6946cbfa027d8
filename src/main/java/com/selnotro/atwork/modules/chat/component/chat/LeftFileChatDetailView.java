/*
 * Shows a received file-transfer message as a left-side chat row. It builds on
 * LeftBasicUserChatItemView, handing it this layout's avatar, select marker, name and source views
 * through the overridden getters, plus the bound message. onPostMessage lets the base class bind
 * first, then stores the file message, gives it a default status and passes it to the file line
 * view. Taps on the file line either toggle selection or open the file through the inherited
 * chatMessageOpener, and long presses pass the file to the inherited long-click listener.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;

public class LeftFileChatDetailView extends LeftBasicUserChatItemView {

    private TextView nameView;
    private FileChatMessage message;
    private ChatFileItemView fileLineView;

    private ImageView selectView;

    private ImageView avatarView;
    private MessageSourceView messageSourceView;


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

    /**
     * This row has no emergency-confirmation view.
     */
    @Override
    protected TextView getConfirmEmergencyView() {
        return null;
    }

    @Override
    protected PostMessage getMessage() {
        return message;
    }

    /**
     * initView must run before initListeners, because the listeners attach to fileLineView, which
     * inflation sets.
     */
    public LeftFileChatDetailView(Context context) {
        super(context);

        initView();
        initListeners();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        //文件详情布局点击监听器
        fileLineView.setOnClickListener(LeftFileChatDetailClickListener.create(this));

        //文件详情布局长按监听器
        fileLineView.setOnLongClickListener(LeftFileChatDetailLongClickListener.create(this));
    }

    /**
     * 点击文件收发行
     */
    void onItemClick(View v) {
        // In select mode a tap flips the message's select flag and redraws the marker instead of
        // opening the file.
        if (isSelectMode) {
            message.select = !message.select;
            select(message.select);
        } else {
            chatMessageOpener.showFileMessage(message);
        }
    }

    /**
     * 长按文件收发行
     */
    boolean onItemLongClick(View v) {
        // In select mode the long press is not consumed, so Android delivers a click on release,
        // and that click toggles selection.
        if (!isSelectMode) {
            // 非选择状态
            chatItemLongClickListener.onFileLongClick(message);
            return true;
        }
        return false;
    }

    /**
     * 初始化View
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.chat_left_file_transfer_message, this);

        avatarView = (ImageView) view.findViewById(R.id.chat_left_file_avatar);
        fileLineView = (ChatFileItemView) view.findViewById(R.id.chat_left_file_line);

        selectView = (ImageView) view.findViewById(R.id.left_file_select);
        nameView = (TextView) view.findViewById(R.id.chat_left_file_username);

        messageSourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        super.onPostMessage(postMessage);
        // Only FileChatMessage instances may be passed here; any other PostMessage fails the cast.
        message = (FileChatMessage) postMessage;

        // A missing status is written back into the message as NOT_DOWNLOAD, so bind and later
        // readers see a non-null status.
        if (null == message.fileStatus) {
            message.fileStatus = FileStatus.NOT_DOWNLOAD;
        }

        fileLineView.bind(message);
    }
}
