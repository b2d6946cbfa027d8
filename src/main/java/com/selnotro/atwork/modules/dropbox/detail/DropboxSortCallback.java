/*
 * Positive-button callback that passes a list captured at creation, together with the pressed
 * dialog, to DropboxFileFragment.onDeleteConfirmed.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

import java.util.List;

final class DropboxSortCallback implements DialogCallbacks.PositiveListener {
    private final DropboxFileFragment fragment;

    /**
     * Held by reference until the button is pressed, then handed on as it is at that moment.
     */
    private final List items;

    private DropboxSortCallback(DropboxFileFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    public static DialogCallbacks.PositiveListener create(DropboxFileFragment fragment, List items) {
        return new DropboxSortCallback(fragment, items);
    }

    @Override
    public void onAction(DialogCallbacks dialog) {
        // The list goes first and the pressed dialog last.
        fragment.onDeleteConfirmed(items, dialog);
    }
}
