/*
 * Shows a received red-envelope message as a left-hand chat row, delegating the envelope's own
 * rendering to RedEnvelopeInChatView. Either constructor inflates the layout and then wires
 * listeners; onPostMessage stores the message and binds it to the envelope view. Taps on the
 * envelope toggle selection in select mode or ask the opener to open the envelope, and long
 * presses go to the long-click listener outside select mode.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeMessage;
import com.selnotro.atwork.modules.wallet.component.RedEnvelopeInChatView;

public class LeftRedEnvelopeChatItemView extends LeftBasicUserChatItemView {

    private ImageView avatarView;
    private TextView nameView;
    private ImageView selectView;
    private RedEnvelopeInChatView envelopeView;

    /**
     * Set only by onPostMessage, so the click handlers assume a message was bound before any tap
     * arrives.
     */
    private RedEnvelopeMessage message;

    /**
     * Both constructors run initViews before initListeners, because initListeners dereferences
     * envelopeView.
     */
    public LeftRedEnvelopeChatItemView(Context context) {
        super(context);
        initViews();
        initListeners();
    }

    public LeftRedEnvelopeChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initListeners();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as root attaches the layout to the row, so findViewById searches the
        // inflated children.
        View view = inflater.inflate(R.layout.chat_left_red_envelope, this);

        this.avatarView = (ImageView) view.findViewById(R.id.chat_left_red_envelope_avatar);
        this.nameView = (TextView) view.findViewById(R.id.chat_left_red_envelope_username);
        this.selectView = (ImageView) view.findViewById(R.id.left_red_envelope_select);
        this.envelopeView = (RedEnvelopeInChatView) view.findViewById(R.id.view_red_envelope_in_chat);
    }


    @Override
    public void onPostMessage(PostMessage chatMessage) {
        super.onPostMessage(chatMessage);
        this.message = (RedEnvelopeMessage) chatMessage;
        // The envelope view gets the same message object stored in the field, so both refer to one
        // instance.
        this.envelopeView.bindEnvelope(this.message);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Only the envelope view receives click handlers here; avatar and row handling come from
        // the base class's initListeners.
        this.envelopeView.setOnClickListener(RedEnvelopeChatClickListener.create(this));
        this.envelopeView.setOnLongClickListener(RedEnvelopeChatLongClickListener.create(this));
    }

    void onContentClick(View v) {
        handleClick();
    }

    boolean onContentLongClick(View view) {
        return handleLongPress();
    }

    private boolean handleLongPress() {
        // Outside select mode the press is forwarded and consumed; in select mode false leaves it
        // unconsumed.
        if (!isSelectMode) {
            chatItemLongClickListener.onRedEnvelopeLongClick(message);
            return true;
        }else {
            return false;
        }
    }

    private void handleClick() {
        if(isSelectMode) {
            // The flipped select flag on the message is passed to select(), e.g. true becomes
            // false and select(false) is called.
            message.select = !message.select;
            select(message.select);
        } else {
            // Opening is skipped when no opener is attached.
            if(this.chatMessageOpener != null){
                chatMessageOpener.openRedEnvelope(message);
            }
        }
    }

    @Override
    protected ImageView getSelectView() {
        return this.selectView;
    }

    @Override
    protected TextView getNameView() {
        return this.nameView;
    }

    @Override
    protected TextView getConfirmEmergencyView() {
        return null;
    }

    @Override
    protected ImageView getAvatarView() {
        return this.avatarView;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return null;
    }

    @Override
    protected PostMessage getMessage() {
        return message;
    }
}
