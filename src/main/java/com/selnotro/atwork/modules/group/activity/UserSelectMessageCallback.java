/*
 * Implements ChatMessageHelper.SaveCallback so that a saved multipart message is delivered to one
 * ChatSession through UserSelectActivity.
 */
package com.selnotro.atwork.modules.group.activity;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.modules.chat.messaging.ChatMessageHelper;

/**
 * Once the audio message is saved, it is passed with the session captured at creation to
 * onMultipartToSessionReady.
 */
final class UserSelectMessageCallback implements ChatMessageHelper.SaveCallback {
    private final UserSelectActivity activity;
    /**
     * The session is fixed at creation. The message therefore goes to the session chosen then,
     * even if the activity's selection changes before the save finishes.
     */
    private final ChatSession target;

    private UserSelectMessageCallback(UserSelectActivity activity, ChatSession target) {
        this.activity = activity;
        this.target = target;
    }

    public static ChatMessageHelper.SaveCallback create(UserSelectActivity activity, ChatSession target) {
        return new UserSelectMessageCallback(activity, target);
    }

    @Override
    public void onSaved(MultipartChatMessage message) {
        activity.onMultipartToSessionReady(target, message);
    }
}
