/*
 * Chat screen operations: input, keyboard and send control, loading and empty states, list refresh
 * and scrolling, start and stop, and title. isAtBottom is the only query.
 */
package com.selnotro.atwork.modules.chat.listener;

public interface ChatView {
    void clearInput();

    void disableSend();

    void enableSend();

    void hideEmpty();

    void hideKeyboard();

    void hideLoading();

    boolean isAtBottom();

    void notifyDataChanged();

    void onRefresh();

    void onStart();

    void onStop();

    void refreshList();

    void scrollToBottom();

    void showEmpty();

    void showLoading();

    void showTitle(String text);
}
