package com.selnotro.atwork.modules.chat.listener;

import com.selnotro.atwork.listener.ReSendListener;

/**
 * A chat row of a sent message that can send it again.
 */
public interface ChatItemForwardListener {
    void setReSendListener(ReSendListener reSendListener);
}
