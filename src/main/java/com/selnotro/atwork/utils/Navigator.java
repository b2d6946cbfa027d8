/*
 * Shows the toast that tells a user selection screen its member limit was reached, with a fixed
 * message for discussions and a computed count for VoIP calls.
 */
package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;

public class Navigator {

    public static void showSelectLimitAlert(UserSelectActivity activity, UserSelectActivity.SelectAction action) {

        // -1 stays for any other action, which then gets no toast at all.
        int maxCount = -1;
        if (UserSelectActivity.SelectAction.DISCUSSION.equals(action)) {
            maxCount = 500;
        } else if (UserSelectActivity.SelectAction.VOIP.equals(action)) {
            // The VoIP limit leaves room for the activity's allowed contacts: with a maximum of 9
            // and 2 allowed contacts the tip shows 7.
            maxCount = AppConfig.VOIP_MEMBER_COUNT_MAX - activity.getAllowedContacts().size();
        }


        showSelectLimitToast(activity, maxCount, action);
    }

    private static void showSelectLimitToast(Context context, int maxCount, UserSelectActivity.SelectAction action) {
        if (context == null) {
            return;
        }
        if (UserSelectActivity.SelectAction.DISCUSSION.equals(action)) {
            String message = context.getResources().getString(R.string.discussion_max_user_alert);
            ToastUtils.showToast(message);
        } else if (UserSelectActivity.SelectAction.VOIP.equals(action)) {
            String message = VoipCallUtils.getMaxMemberTip(context, maxCount);
            ToastUtils.showToast(message);
        }

    }

}
