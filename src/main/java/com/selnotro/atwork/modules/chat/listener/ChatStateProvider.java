/*
 * Exposes the current ChatDetailFragment.ChatMode to whoever holds the provider.
 */
package com.selnotro.atwork.modules.chat.listener;

import com.selnotro.atwork.modules.chat.detail.ChatDetailFragment;

public interface ChatStateProvider {
    ChatDetailFragment.ChatMode getChatState();
}
