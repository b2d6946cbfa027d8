/*
 * Single callback invoked when a header is clicked.
 */
package com.selnotro.atwork.modules.chat.listener;

public interface ChatHeaderListener {
    void onHeaderClick();
}
