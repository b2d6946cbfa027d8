package com.selnotro.atwork.modules.meeting.util;

import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.utils.ImageLoader;

/**
 * The avatar of the meeting notices' session: the session's own avatar, or the meeting icon.
 */
public class MeetingAvatarHelper {

    public static void displayMeetingAvatar(ChatSession chatSession, ImageView avatar) {
        avatar.setImageResource(R.mipmap.icon_pop_more_start_meeting);
        if (null != chatSession && null != chatSession.avatar && !chatSession.avatar.isEmpty()) {
            ImageLoader.displayImage(chatSession.avatar, avatar, ImageLoader.placeholderOptions(R.mipmap.icon_pop_more_start_meeting, R.mipmap.icon_pop_more_start_meeting));
        }
    }
}
