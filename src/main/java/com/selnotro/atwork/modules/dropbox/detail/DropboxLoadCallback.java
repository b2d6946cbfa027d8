/*
 * Positive-button callback that sends the pressed dialog, together with a list and Dropbox
 * captured at creation, to SortedByTypeDropboxFragment.handleModifyAction.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.model.Dropbox;

import java.util.List;

final class DropboxLoadCallback implements DialogCallbacks.PositiveListener {
    private final SortedByTypeDropboxFragment fragment;

    /**
     * Raw List: nothing here checks its element type, so the fragment gets whatever was passed to
     * create.
     */
    private final List items;

    private final Dropbox dropbox;

    private DropboxLoadCallback(SortedByTypeDropboxFragment fragment, List items, Dropbox dropbox) {
        this.fragment = fragment;
        this.items = items;
        this.dropbox = dropbox;
    }

    public static DialogCallbacks.PositiveListener create(SortedByTypeDropboxFragment fragment, List items, Dropbox dropbox) {
        return new DropboxLoadCallback(fragment, items, dropbox);
    }

    @Override
    public void onAction(DialogCallbacks dialog) {
        // Captured values come first and the pressed dialog comes last; this method adds no logic.
        fragment.handleModifyAction(items, dropbox, dialog);
    }
}
