/*
 * Callback pair notified when a header is hidden and when it is shown.
 */
package com.selnotro.atwork.modules.chat.listener;

public interface ChatFooterListener {
    void onHeaderHidden();

    void onHeaderShown();
}
