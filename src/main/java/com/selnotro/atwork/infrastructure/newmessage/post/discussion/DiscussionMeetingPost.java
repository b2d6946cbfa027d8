/*
 * Builds a discussion-meeting post from a decoded map through the inherited parseFromMap, and
 * exposes FROM as a public static constant string.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.discussion;

import java.util.Map;

public class DiscussionMeetingPost extends DiscussionPostBase {

    public static String FROM = "DISCUSSION_MEETING_HELPER";


    public static DiscussionMeetingPost fromMap(Map<String, Object> map) {
        DiscussionMeetingPost post = new DiscussionMeetingPost();
        post.parseFromMap(map);
        return post;
    }
}
