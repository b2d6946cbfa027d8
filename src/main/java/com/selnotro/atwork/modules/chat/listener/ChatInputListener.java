/*
 * Callback pair for an input losing and gaining focus.
 */
package com.selnotro.atwork.modules.chat.listener;

public interface ChatInputListener {
    void onInputBlur();

    void onInputFocus();
}
