/*
 * Base for incoming user chat rows. On top of the select behaviour it binds the sender's avatar, a
 * sender name in discussions and an emergency-confirm label, and it adds an avatar long press.
 * onPostMessage runs the parent binding first, then the name and the emergency label. Subclasses
 * supply the name and emergency views and may return null for the emergency view.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.DisplayNameUtils;

public abstract class LeftBasicUserChatItemView extends BasicUserChatItemView {

    public LeftBasicUserChatItemView(Context context) {
        super(context);
    }

    public LeftBasicUserChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract TextView getNameView();

    /**
     * Null means the row has no emergency label, and updateConfirmEmergency then does nothing.
     */
    protected abstract TextView getConfirmEmergencyView();

    @Override
    public void onPostMessage(PostMessage message) {
        super.onPostMessage(message);
        bindSenderName(getNameView(), message);

        updateConfirmEmergency(message);
    }

    protected void updateConfirmEmergency(PostMessage message) {
        TextView confirmedTxtView = getConfirmEmergencyView();
        if(confirmedTxtView != null) {
            if (message.isEmergency()) {
                confirmedTxtView.setVisibility(VISIBLE);

                // Confirmed emergency messages show had_confirmed and unconfirmed ones show
                // confirm_received; non-emergency messages hide the label.
                if (message.mEmergencyInfo.mConfirmed) {
                    confirmedTxtView.setText(R.string.had_confirmed);
                } else {
                    confirmedTxtView.setText(R.string.confirm_received);
                }

            } else {
                confirmedTxtView.setVisibility(GONE);
            }
        }

    }

    @Override
    protected void bindAvatar(PostMessage message) {
        // App senders load an app avatar keyed by sender and org id; all other senders load a user
        // avatar keyed by sender and domain.
        if (ChatType.App.equals(message.mFromType)) {
            AvatarLoader.showAppAvatar(getAvatarView(), message.from, message.mOrgId, false, true);
        } else {
            AvatarLoader.showUserAvatar(getAvatarView(), message.from, message.mFromDomain, false, true);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        getAvatarView().setOnLongClickListener(ItemLongClickListener.create(this));//设置长按事件监听
    }

    boolean onAvatarLongClicked(View v) {

        // Only discussion messages outside select mode pass a long press on to the opener; the
        // press is consumed in every case.
        if (ChatType.Discussion.equals(getMessage().mToType) && !isSelectMode ) {
            if (chatMessageOpener != null) {
                chatMessageOpener.onUserAvatarLongClick(getMessage().from, getMessage().mFromDomain);
            }
        }
        return true;//消费长按事件
    }

    public void bindSenderName(TextView view, PostMessage message) {
        // Only discussions show a name; for other chat types the name view is left as it was.
        if (ChatType.Discussion.equals(message.mToType)) {
            view.setVisibility(View.VISIBLE);
            DisplayNameUtils.showName(
                    ContactRequest.newRequest()
                            .setDiscussionId(message.to)
                            .setTextView(view)
                            .setUserId(message.from)
                            .setDomainId(message.mFromDomain));
        }
    }
}
