package com.selnotro.atwork.modules.chat.listener;

/**
 * What the chat input (ChatDetailInputView) asks of its screen: send the text, open the panels,
 * record voice, mention a member.
 */
public interface ChatDetailInputListener {

    /**
     * The more button: the keyboard hides and the more panel opens.
     */
    void hideKeyboard();

    /**
     * The face button: the emoji panel opens.
     */
    void scrollToBottom();

    /**
     * The input was touched or the keyboard button pressed: the panels close.
     */
    void refreshList();

    /**
     * The system cancelled the voice recording gesture.
     */
    void clearInput();

    /**
     * The voice button was pressed: recording starts.
     */
    void showLoading();

    /**
     * The voice button was released: the recording ends and is sent.
     */
    void onVoiceRecordEnd();

    /**
     * The finger moved above the voice button: releasing now cancels.
     */
    void onStart();

    /**
     * Released above the voice button: the recording is discarded.
     */
    void onStop();

    /**
     * The finger stood still for the whole recording limit: the recording is discarded.
     */
    void notifyDataChanged();

    /**
     * The send button: the text goes out.
     */
    void showTitle(String text);

    /**
     * "@" was typed: a member is to be picked.
     */
    void onAtMemberClick();

    /**
     * The finger moved back onto the voice button: recording goes on.
     */
    void onRecordResume();

    /**
     * The input switched to voice: the panels close.
     */
    void onResetInput();

    /**
     * The burn-after-reading button was pressed.
     */
    void onInputStateChanged();

    /**
     * Whether the recording view is showing.
     */
    boolean isAtBottom();

    /**
     * The input was emptied: the mentions picked are dropped.
     */
    void onRefresh();
}
