package com.selnotro.atwork.modules.chat.listener;

/**
 * A chat row that reports clicks on its message to the chat screen.
 */
public interface ChatItemLongClickable {
    void setChatItemClickListener(ChatMessageView chatItemClickListener);
}
