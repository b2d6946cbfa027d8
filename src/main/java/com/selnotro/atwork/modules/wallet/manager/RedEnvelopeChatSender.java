/*
 * Creates local tip messages for red envelope events and saves them through ChatDataStore. When
 * showNotice is true, it also passes each message to ChatListManager and refreshes the session
 * list. Grab tips get their text built here from the giver, the grabber and whether either of them
 * is the logged-in user. Rollback messages are created from a TransferMessage and saved without
 * any content being set here.
 */
package com.selnotro.atwork.modules.wallet.manager;

import android.content.Context;

import com.selnotro.atwork.R;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.infrastructure.model.envelope.RedEnvelopeGrabbedMessage;
import com.selnotro.atwork.infrastructure.model.envelope.RedEnvelopeRollbackMessage;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.money.message.RedEnvelopeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.money.message.TransferMessage;
import com.selnotro.atwork.modules.chat.messaging.MessageTextHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.utils.DisplayNameUtils;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;

public class RedEnvelopeChatSender {

    /**
     * The content must be set before saveMessage so that the stored message carries the tip text,
     * and showNotice reaches the store as well as gating the UI refresh.
     */
    public static void sendGrabTipMessage(Context context, RedEnvelopeMessage redEnvelopeMessage, boolean showNotice) {
        RedEnvelopeGrabbedMessage grabbedMessage = RedEnvelopeGrabbedMessage.newInstance(context, redEnvelopeMessage);
        grabbedMessage.setContent(buildGrabTipText(context, grabbedMessage));
        ChatDataStore.getInstance().saveMessage(grabbedMessage, showNotice);
        if (showNotice) {
            ChatListManager.showMessage(grabbedMessage);
            MessageTextHelper.refreshSessionList();
        }
    }


    /**
     * Takes a TransferMessage but builds, saves and optionally shows a RedEnvelopeRollbackMessage,
     * and unlike the grab tip it sets no content before saving.
     */
    public static void sendRedEnvelopeMessage(Context context, TransferMessage redEnvelopeMessage, boolean showNotice) {
        RedEnvelopeRollbackMessage redEnvelopeRollbackMessage = RedEnvelopeRollbackMessage.newInstance(context, redEnvelopeMessage);
        ChatDataStore.getInstance().saveMessage(redEnvelopeRollbackMessage, showNotice);
        if (showNotice) {
            ChatListManager.showMessage(redEnvelopeRollbackMessage);
            MessageTextHelper.refreshSessionList();
        }
    }

    /**
     * Fills the two placeholders of red_envelope_had_been_grabbed_chat_tip: the grabber
     * (mOperatorId), then the giver (from). Which slot gets "you" or "self" depends on whether the
     * current user is from, mOperatorId, or both.
     */
    private static String buildGrabTipText(Context context, RedEnvelopeGrabbedMessage grabbedMessage) {
        String sender = "";
        String grabber = "";
        ContactRequest contactRequest = ContactRequest.newRequest()
                .setUserId(grabbedMessage.from)
                .setDomainId(grabbedMessage.mFromDomain);

        ContactRequest operatorRequest = ContactRequest.newRequest()
                .setUserId(grabbedMessage.mOperatorId)
                .setDomainId(grabbedMessage.mOperatorDomainId);

        // Both requests get the same discussion id, so both names are resolved within that
        // discussion.
        if (grabbedMessage.isDiscussionChat()) {
            contactRequest.setDiscussionId(grabbedMessage.to);
            operatorRequest.setDiscussionId(grabbedMessage.to);
        }

        // Example: if the logged-in user is from and someone else is mOperatorId, the first slot
        // gets the operator's resolved name and the second gets "you". If the user is both, the
        // slots get "you" and then "self".
        if (User.isLoginUser(context, grabbedMessage.from)) {
            if (User.isLoginUser(context, grabbedMessage.mOperatorId)) {
                sender = context.getString(R.string.you);
                grabber = context.getString(R.string.self);
            } else {
                sender = DisplayNameUtils.resolveName(operatorRequest);
                grabber = context.getString(R.string.you);
            }

        } else {
            // If the user is only the operator, "you" goes first and the giver's resolved name
            // goes second. If the user is neither, both slots hold resolved names.
            if (User.isLoginUser(context, grabbedMessage.mOperatorId)) {
                sender = context.getString(R.string.you);
                grabber = DisplayNameUtils.resolveName(contactRequest);
            } else {
                sender = DisplayNameUtils.resolveName(operatorRequest);
                grabber = DisplayNameUtils.resolveName(contactRequest);
            }
        }

        return context.getString(R.string.red_envelope_had_been_grabbed_chat_tip, sender, grabber);
    }

}
