/*
 * Renders the notice for a red envelope whose money was returned: the delivery time, the formatted
 * amount, whether it came from a discussion or a single user, and the name of that source.
 * onPostMessage fills the time and amount directly. It then resolves the source name either
 * through an asynchronous discussion fetch or through DisplayNameUtils for a user.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.envelope.RedEnvelopeRollbackMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.chat.component.PostMessageListener;
import com.selnotro.atwork.modules.wallet.envelope.RedEnvelopeHelper;
import com.selnotro.atwork.utils.DisplayNameUtils;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.UUID;

public class RedEnvelopeRollbackNoticeView extends LinearLayout implements PostMessageListener {


    private TextView timeText;
    private TextView moneyText;
    private TextView typeText;
    private TextView sourceText;
    private RedEnvelopeRollbackMessage message;

    public RedEnvelopeRollbackNoticeView(Context context) {
        super(context);
        initViews();

    }

    public RedEnvelopeRollbackNoticeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.chat_red_envelope_rollback, this);

        timeText = (TextView) contentView.findViewById(R.id.tv_time);
        moneyText = (TextView) contentView.findViewById(R.id.tv_money);
        typeText = (TextView) contentView.findViewById(R.id.tv_type);
        sourceText = (TextView) contentView.findViewById(R.id.tv_source);
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        this.message = (RedEnvelopeRollbackMessage)postMessage;

        // The time uses the date-time pattern chosen for the current context, not a fixed format.
        timeText.setText(DateUtils.formatTime(message.deliveryTime, DateUtils.getDateTimePattern(getContext())));

        moneyText.setText(RedEnvelopeHelper.formatMoney(message.mTransactionAmount));

        // Conversation types other than Discussion and User leave typeText and sourceText as they
        // were.
        if(ChatType.Discussion == message.mConversationType) {
            typeText.setText(R.string.discussion_red_envelope);
            loadSourceName();

        } else if(ChatType.User == message.mConversationType) {
            typeText.setText(R.string.user_red_envelope);
            // The name lookup is keyed by both the transaction user id and its domain id, and
            // writes straight into sourceText.
            DisplayNameUtils.showName(ContactRequest.newRequest().setUserId(message.mTransactionUserId).setDomainId(message.mTransactionDomainId).setTextView(sourceText));

        }

    }

    private void loadSourceName() {
        // A new random tag marks this request. Because the view can be rebound before the fetch
        // returns, only the callback whose tag still matches sourceText writes the name, so a
        // reply from an earlier discussion fetch is dropped once a newer one has started.
        final String sourceTag = UUID.randomUUID().toString();
        sourceText.setTag(sourceTag);
        DiscussionManager.getInstance().fetchDiscussion(getContext(), message.mConversationId, new DiscussionApi.DiscussionGetCallback() {
            @Override
            public void onSuccess(@NonNull Discussion discussion) {
                if(sourceTag.equals(sourceText.getTag())) {
                    sourceText.setText(discussion.mName);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On failure the source text is left unchanged and the error code and message go
                // to the shared handler.
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    public String getMsgId() {
        // Assumes onPostMessage has already stored a message.
        return message.deliveryId;
    }
}
