/*
 * Shows one line of system text for a chat row. The text is either the content of a file-info item
 * or an undo tip built by UndoMessageHelper, and article messages hide the row entirely. getMsgId
 * reports the delivery id of the last file-info item bound.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileInfoItem;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleMessage;
import com.selnotro.atwork.modules.chat.component.PostMessageListener;
import com.selnotro.atwork.modules.chat.messaging.UndoMessageHelper;

public class SystemChatItemView extends RelativeLayout implements PostMessageListener {

    private TextView mMessageView;

    public SystemChatItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.chat_system_message, this);
        mMessageView = (TextView) view.findViewById(R.id.chat_system_message);
    }

    /**
     * Set only in the FileInfoItem branch; undo and article binds leave it as it was, so getMsgId
     * can still return an earlier item's id.
     */
    private FileInfoItem message;


    @Override
    public void onPostMessage(PostMessage message) {
        // ArticleMessage is checked first. The row is made VISIBLE on every bind and hidden only
        // for articles. A message that matches no branch keeps the previous text.
        setVisibility(VISIBLE);
        if (message instanceof ArticleMessage) {
            setVisibility(GONE);
        } else if (message instanceof FileInfoItem) {
            this.message = (FileInfoItem) message;
            mMessageView.setText(this.message.content);
        } else if (message.isUndo()) {
            setUndoContent(message);
        }
    }


    private void setUndoContent(PostMessage message) {
        // The tip text is built from the context and the message by UndoMessageHelper and replaces
        // the row's text.
        String tip = UndoMessageHelper.getUndoTip(getContext(), message);
        mMessageView.setText(tip);
    }

    public String getMsgId() {
        return message != null ? message.deliveryId : null;
    }
}
