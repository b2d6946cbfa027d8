/*
 * Load callback that forwards the CloudDiskConfig delivered by VoipLoader to
 * SortedByTypeDropboxFragment.handleVoipConfig.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.helper.VoipLoader;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;

final class DropboxVoipListener implements VoipLoader.LoadCallback {
    /**
     * A strong reference, so the fragment stays reachable for as long as the loader holds this
     * callback.
     */
    private final SortedByTypeDropboxFragment fragment;

    private DropboxVoipListener(SortedByTypeDropboxFragment fragment) {
        this.fragment = fragment;
    }

    public static VoipLoader.LoadCallback create(SortedByTypeDropboxFragment fragment) {
        return new DropboxVoipListener(fragment);
    }

    @Override
    public void onLoaded(CloudDiskConfig config) {
        // The config passes through unchanged; nothing here checks it for null.
        fragment.handleVoipConfig(config);
    }
}
