/*
 * Renders a red-envelope chat row and routes taps on it. The constructors inflate the layout and
 * then wire listeners. onPostMessage stores the bound message, and every click handler reads that
 * stored message, so a bind must come before the user can tap. A plain tap asks the chat message
 * opener to open the envelope, but in select mode it flips the message's selection flag instead; a
 * long press reaches the long-click listener only outside select mode. The detail link is shown
 * only for envelopes that RedEnvelopeHelper reports as self-sent, and it starts the detail
 * activity for the bound message.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeMessage;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.component.RedEnvelopeInChatView;
import com.selnotro.atwork.modules.wallet.envelope.RedEnvelopeHelper;

public class RightRedEnvelopeChatItemView extends RightBasicUserChatItemView {

    private ImageView avatarView;
    private ImageView selectView;
    private RedEnvelopeInChatView redEnvelopeView;
    private RedEnvelopeMessage message;
    private TextView checkDetailView;

    public RightRedEnvelopeChatItemView(Context context) {
        super(context);
        // initViews must run before initListeners, because the listeners are attached to the view
        // fields that inflation assigns; in the other order those fields would still be null.
        initViews();
        initListeners();
    }

    public RightRedEnvelopeChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initListeners();
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout straight to this view, so the
        // findViewById lookups below search the tree just added.
        View view = layoutInflater.inflate(R.layout.chat_right_red_envelope, this);
        avatarView = (ImageView) view.findViewById(R.id.chat_right_red_envelope_avatar);
        selectView = (ImageView) view.findViewById(R.id.right_red_envelope_select);
        redEnvelopeView = (RedEnvelopeInChatView) view.findViewById(R.id.view_red_envelope_in_chat);
        checkDetailView = (TextView) view.findViewById(R.id.tv_check_detail);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        redEnvelopeView.setOnClickListener(this::onRedEnvelopeClick);
        redEnvelopeView.setOnLongClickListener(this::onRedEnvelopeLongClick);
        checkDetailView.setOnClickListener(this::onCheckDetailClick);

    }

    void onRedEnvelopeClick(View v) {
        handleClick();
    }

    boolean onRedEnvelopeLongClick(View v) {
        return handleLongClick();
    }

    void onCheckDetailClick(View v) {
        Intent intent = RedEnvelopeDetailActivity.newIntent(getContext(), message);
        getContext().startActivity(intent);
    }

    private boolean handleLongClick() {
        boolean result = false;
        // Returning false in select mode leaves the long press unconsumed, so Android still
        // delivers the click on release, and that click toggles the selection.
        if (!isSelectMode) {
            chatItemLongClickListener.onRedEnvelopeLongClick(message);
            result = true;
        }

        return result;
    }

    private void handleClick() {
        if (isSelectMode) {
            // The flag is flipped on the message itself and then passed to select, so the check
            // image follows the model's state.
            message.select = !message.select;

            select(message.select);

        } else {
            // When no opener has been set, a plain tap outside select mode does nothing.
            if (chatMessageOpener != null) {
                chatMessageOpener.openRedEnvelope(message);
            }
        }

    }


    @Override
    public void onPostMessage(PostMessage message) {
        super.onPostMessage(message);
        // The cast means only RedEnvelopeMessage instances may be bound here; any other
        // PostMessage throws ClassCastException.
        this.message = (RedEnvelopeMessage) message;
        redEnvelopeView.bindEnvelope(this.message);

        // Visibility is set in both branches, so a row reused for a received envelope hides a link
        // left visible by an earlier self-sent one.
        if (RedEnvelopeHelper.isSelfSentEnvelope(this.message)) {
            checkDetailView.setVisibility(View.VISIBLE);
        } else {
            checkDetailView.setVisibility(View.GONE);
        }
    }


    @Override
    protected ImageView getSelectView() {
        return selectView;
    }

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        // This layout has no send-status view and no source view, so both getters report null.
        return null;
    }

    @Override
    protected ImageView getAvatarView() {
        return avatarView;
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
