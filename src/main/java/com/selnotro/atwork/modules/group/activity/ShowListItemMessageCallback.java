/*
 * Implements ChatMessageHelper.SaveCallback so that a saved multipart message is delivered to one
 * ShowListItem through UserSelectActivity.
 */
package com.selnotro.atwork.modules.group.activity;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.modules.chat.messaging.ChatMessageHelper;

/**
 * Once the audio message is saved, it is passed with the captured item to onMultipartToItemReady.
 */
final class ShowListItemMessageCallback implements ChatMessageHelper.SaveCallback {
    private final UserSelectActivity activity;
    private final ShowListItem item;

    private ShowListItemMessageCallback(UserSelectActivity activity, ShowListItem item) {
        this.activity = activity;
        this.item = item;
    }

    public static ChatMessageHelper.SaveCallback create(UserSelectActivity activity, ShowListItem item) {
        return new ShowListItemMessageCallback(activity, item);
    }

    @Override
    public void onSaved(MultipartChatMessage message) {
        // The message from onSaved is forwarded exactly as given. The item is the one fixed when
        // the callback was created and is not looked up again.
        activity.onMultipartToItemReady(item, message);
    }
}
