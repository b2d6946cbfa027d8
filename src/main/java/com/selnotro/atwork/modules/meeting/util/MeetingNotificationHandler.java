/*
 * Routes meeting actions. A link whose query has type umeeting and action join becomes a
 * MeetingRequest for MeetingHelper. A tapped discussion message is sent by its type either to an
 * in-app web view of its URL or to a direct join through UmeetingManager. Unknown message types
 * and failed steps end in a generic error toast. All methods are static and keep no state.
 */
package com.selnotro.atwork.modules.meeting.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.helper.UmeetingManager;
import com.selnotro.atwork.infrastructure.model.meeting.MeetingRequest;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.DiscussionPostBase;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.DiscussionPostBase;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.service.ServiceCallbacks;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.meeting.util.MeetingHelper;
import com.selnotro.atwork.utils.ToastUtils;

public class MeetingNotificationHandler {

    /**
     * 处理点开混合后的链接
     * @param url 链接地址
     */
    public static void handleJoinUrl(Context context, String url) {
        // The whole URL is lowercased before parsing, so the keys type, action and id match
        // whatever their original case, and every value read back is lowercase too.
        Uri uri = Uri.parse(url.toLowerCase());
        String type = uri.getQueryParameter("type");
        String action = uri.getQueryParameter("action");

        // Both checks must pass. For example ?type=umeeting&action=join&id=123 joins meeting "123"
        // under the login user's name, while any other combination is ignored with no toast.
        if ("umeeting".equalsIgnoreCase(type) && "join".equalsIgnoreCase(action)) {
            String meetingId = uri.getQueryParameter("id");
            // The display name comes from the account in the application context; the passed
            // context only goes into the request.
            String userName = AccountManager.getInstance().getLoginUserName(AtworkApplication.appContext);
            MeetingHelper.joinMeeting(MeetingRequest.create().setContext(context).setDisplayName(userName).setMeetingId(meetingId));
        }
    }

    /**
     * 处理点击消息，加入会议，或者打开webview
     */
    public static void handleMeetingMessage(Context context, DiscussionPostBase messageBase) {
        // UMEETING messages are shown through their mUrl, and QSY messages are joined with their
        // meeting id and passwords.
        if (DiscussionPostBase.MessageType.UMEETING == messageBase.mType) {
            openMeetingWebView(context, messageBase);

        } else if (DiscussionPostBase.MessageType.QSY.equals(messageBase.mType)) {
            joinMeetingDirectly(context, messageBase);

        } else {
            ToastUtils.showToast(R.string.error_happened);
        }
    }

    /**
     * Opens mUrl in WebViewActivity with sharing off and the title hidden; an empty URL shows the
     * error toast and opens nothing.
     */
    private static void openMeetingWebView(Context context, DiscussionPostBase messageBase) {
        if (StringUtils.isEmpty(messageBase.mUrl)) {
            ToastUtils.showToast(R.string.error_happened);
            return;
        }

        Intent intent = WebViewActivity.createIntent(context,
                WebViewControlAction.newAction().setUrl(messageBase.mUrl).setNeedShare(false).setHideTitle(true));
        context.startActivity(intent);
    }

    /**
     * 直接加入会议
     */
    private static void joinMeetingDirectly(Context context, DiscussionPostBase messageBase) {
        LoadingController loadingController;
        // A cancelled meeting only shows the cancelled toast; no id parsing or join is attempted.
        if (messageBase.mOperation.equals(DiscussionPostBase.OperationType.CANCEL)) {
            ToastUtils.showToast(R.string.meeting_had_canceled);

        } else {

            // The attendee password is the default. The operator check ignores case, so operator
            // "U1" and login user "u1" get the host password.
            String password = messageBase.mAttendeePassword;
            String userId = AccountManager.getInstance().getLoginUserId(context);
            // the operator joins as host
            if (messageBase.mOperatorId.equalsIgnoreCase(userId)) {
                password = messageBase.mHostPassword;
            }
            int meetingId;
            try {
                // mMeetingId must be a decimal integer string. A null or non-numeric id, or a
                // missing local user, throws here before the loading indicator is shown; the
                // error toast is shown and no join happens.
                meetingId = Integer.valueOf(messageBase.mMeetingId);
                User user = UserManager.getInstance().getUserByIdLocal(userId);
                String showName = user.getShowName();
                // The indicator appears only after id parsing and user lookup succeed.
                // showWithTimeout gets 60 * 1000 = 60000 ms, and the request tag given to
                // joinMeeting is an empty anonymous object, so nothing in this method hides it
                // sooner.
                loadingController = new LoadingController(context);
                loadingController.showWithTimeout(false, 60 * 1000);
                UmeetingManager.getInstance().joinMeeting(context, meetingId, showName, password, new ServiceCallbacks.RequestTag() {
                });
            } catch (Exception e) {
                // Exceptions from parsing, lookup, showing the indicator or starting the join all
                // end here with one generic toast.
                e.printStackTrace();
                ToastUtils.showToast(R.string.error_happened);
            }
        }
    }

}
