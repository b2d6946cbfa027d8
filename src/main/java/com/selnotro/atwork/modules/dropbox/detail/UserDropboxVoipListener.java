/*
 * Load callback that forwards the CloudDiskConfig delivered by VoipLoader to
 * DropboxFileFragment.handleVoipConfig.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.helper.VoipLoader;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;

final class UserDropboxVoipListener implements VoipLoader.LoadCallback {
    /**
     * A strong reference, so the fragment stays reachable for as long as the loader keeps this
     * callback.
     */
    private final DropboxFileFragment fragment;

    private UserDropboxVoipListener(DropboxFileFragment fragment) {
        this.fragment = fragment;
    }

    public static VoipLoader.LoadCallback create(DropboxFileFragment fragment) {
        return new UserDropboxVoipListener(fragment);
    }

    @Override
    public void onLoaded(CloudDiskConfig config) {
        // The config is passed through with no null check or other inspection.
        fragment.handleVoipConfig(config);
    }
}
