/*
 * Connects ChatPushService's Dropbox-change notification to
 * SortedByTypeDropboxFragment.onDropboxChanged, passing the key and Dropbox through unchanged.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.helper.ChatPushService;
import com.selnotro.atwork.infrastructure.model.Dropbox;

final class DropboxSaveListener implements ChatPushService.OnDropboxChangedListener {
    private final SortedByTypeDropboxFragment fragment;

    private DropboxSaveListener(SortedByTypeDropboxFragment fragment) {
        this.fragment = fragment;
    }

    public static ChatPushService.OnDropboxChangedListener create(SortedByTypeDropboxFragment fragment) {
        return new DropboxSaveListener(fragment);
    }

    @Override
    public void onDropboxChanged(String key, Dropbox dropbox) {
        // Nothing here filters on key or dropbox, so every notification, null values included,
        // reaches the fragment as it was received.
        fragment.onDropboxChanged(key, dropbox);
    }
}
