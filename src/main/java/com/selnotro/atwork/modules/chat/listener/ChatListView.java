/*
 * Lets a list view be given the ChatItemLongClickListener that receives its long presses.
 */
package com.selnotro.atwork.modules.chat.listener;

public interface ChatListView {
    void setChatItemLongClickListener(ChatItemLongClickListener chatItemLongClickListener);
}
