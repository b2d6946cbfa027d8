/*
 * Applies a contact added or removed notification to local state. On ADDED it records the
 * relationship, fetches the user's profile from the server, saves it, updates the visibility cache
 * and broadcasts a contact-list change. On REMOVED it drops the relationship and broadcasts at
 * once. Any other operation value is ignored.
 */
package com.selnotro.atwork.helper;

import android.content.Context;

import com.velbevan.db.service.dao.RelationshipDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.ContactNotifyMessage;
import com.selnotro.atwork.modules.contact.callback.ContactListFragment;
import com.selnotro.atwork.utils.ErrorHandler;

public class ContactNoticeHandler {

    public static void handleContactOperation(ContactNotifyMessage post, boolean isReceiverThenSender) {

        final Context context = AtworkApplication.appContext;

        // Calling equals on the constant means a null mOperation matches neither branch instead of
        // throwing.
        if (ContactNotifyMessage.Operation.ADDED.equals(post.mOperation)) {
            // The relationship is stored before the network refresh, so it remains even if
            // refreshUser fails.
            RelationshipDao.getInstance().addUserRelationship(post.mContact.mUserId);

            UserManager.getInstance().refreshUser(context, post.mContact.mUserId, post.mContact.mDomainId, new UserApi.UserErrorCallback() {

                @Override
                public void onSuccess(Object... orgs) {

                    // The first vararg is expected to be the User; the null check skips saving
                    // when none came back.
                    User user = (User) orgs[0];

                    if (null != user) {
                        UserManager.getInstance().saveUser(user);

                        ContactVisibilityCache.getInstance().setVisible(user.mUserId, user.isOnline());
                        // The broadcast is sent only after the user is saved, so listeners read
                        // the updated record.
                        ContactListFragment.sendContactDataChanged(context);

                    }
                }

                @Override
                public void onError(int statusCode, String errorMsg) {
                    // Failures are handed to ErrorHandler by status code; the relationship added
                    // above is kept.
                    ErrorHandler.handleError(statusCode);
                }
            });

        } else if (ContactNotifyMessage.Operation.REMOVED.equals(post.mOperation)) {
            RelationshipDao.getInstance().removeUserRelationship(post.mContact.mUserId);
            ContactListFragment.sendContactDataChanged(context);
        }
    }
}
