/*
 * Lowercases and parses a chat link; when isLegal accepts the scheme and the host is meeting, it
 * passes the original string, case unchanged, to the meeting join handler and returns true. Every
 * other link returns false.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.content.Context;
import android.net.Uri;

import com.selnotro.atwork.modules.meeting.util.MeetingNotificationHandler;

public class ChatLinkHandler {

    public static boolean handleChatUri(Context context, String chatUriStr) {
        boolean isHandled = false;

        try {
            Uri uri = Uri.parse(chatUriStr.toLowerCase());


            if (isLegal(uri.getScheme())) {

                // A link with no host makes this switch throw. The catch below turns that into
                // false, as it does for a null string.
                switch (uri.getHost()) {

                    case "meeting":
                        MeetingNotificationHandler.handleJoinUrl(context, chatUriStr);
                        isHandled = true;
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isHandled;
    }

    private static boolean isLegal(String scheme) {
        return "workplus".equals(scheme) || "rfchina".equals(scheme);
    }
}
