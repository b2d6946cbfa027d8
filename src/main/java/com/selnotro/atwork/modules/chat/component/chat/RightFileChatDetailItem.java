/*
 * Displays an outgoing file message. The constructor inflates the file layout, and onPostMessage
 * stores the cast FileChatMessage and binds it to the embedded ChatFileItemView, which draws the
 * file line. The overridden getters give the parent class the avatar, checkbox, send-status and
 * source views plus the current message. A tap on the file line toggles selection in select mode
 * and otherwise asks chatMessageOpener to show the file. A long press outside select mode is
 * forwarded to chatItemLongClickListener.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.utils.ChatItemViewUtils;

public class RightFileChatDetailItem extends RightBasicUserChatItemView {

    private ChatFileItemView fileLineView;
    private FileChatMessage fileMessage;
    private ImageView avatarView;
    private ImageView selectView;
    private ChatSendStatusView sendStatusView;
    private MessageSourceView messageSourceView;

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        return sendStatusView;
    }

    public RightFileChatDetailItem(Context context) {
        super(context);
        // initView must run before initListeners, because the listeners are attached to
        // fileLineView.
        initView();
        initListeners();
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
    protected PostMessage getMessage() {
        return fileMessage;
    }


    @Override
    protected void initListeners() {
        super.initListeners();
        fileLineView.setOnClickListener(this::onFileClick);
        fileLineView.setOnLongClickListener(this::onFileLongClick);
    }


    void onFileClick(View v) {
        // In select mode the tap flips the select flag stored on the message and redraws the
        // checkmark instead of opening the file.
        if (isSelectMode) {
            fileMessage.select = !fileMessage.select;
            select(fileMessage.select);
        } else {
            chatMessageOpener.showFileMessage(fileMessage);
        }
    }

    boolean onFileLongClick(View v) {
        // Returning true consumes the long press only outside select mode. In select mode false is
        // returned and the press is not consumed here.
        if (!isSelectMode) {
            chatItemLongClickListener.onFileLongClick(fileMessage);
            return true;
        }

        return false;

    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_right_file_transfer_message, this);
        fileLineView = (ChatFileItemView) view.findViewById(R.id.chat_right_file_line);
        selectView = (ImageView) view.findViewById(R.id.right_file_select);
        avatarView = (ImageView) view.findViewById(R.id.chat_right_file_icon);
        sendStatusView = (ChatSendStatusView) view.findViewById(R.id.chat_right_file_status);
        messageSourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);
    }


    private void setFileMessage(FileChatMessage fileMessage) {
        this.fileMessage = fileMessage;
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        super.onPostMessage(postMessage);
        // The cast throws ClassCastException for any non-file message. The field is set before
        // bind, so the click handlers act on the same message the file line shows.
        setFileMessage((FileChatMessage) postMessage);
        fileLineView.bind(fileMessage);
    }

    @Override
    protected void setBurnStyle() {
        // After the parent applies the burn styling, the right-bubble skin is reapplied to the
        // file line.
        super.setBurnStyle();
        ChatItemViewUtils.applyRightBubbleSkin(fileLineView);
    }

    @Override
    protected void setNormalStyle() {
        // The normal style reapplies the same skin as the burn style, so the file bubble looks the
        // same in both modes.
        super.setNormalStyle();
        ChatItemViewUtils.applyRightBubbleSkin(fileLineView);
    }
}
