package com.selnotro.atwork.infrastructure.model.share;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;

/**
 * A place outside the app a link can be shared to.
 */
public interface ShareTarget {

    enum ShareType {
        WXSession,
        WXTimeLine,
        QQ,
        QZONE,
        WB
    }

    void share(ChatMessage message);
}
