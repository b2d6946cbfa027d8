package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.modules.bing.listener.OnFileStatusListener;

/**
 * One instance per fragment. The event is forwarded unchanged to onFileStatusChanged.
 */
final class BingDetailFileStatusListener implements OnFileStatusListener {

    private final BingDetailFragment fragment;

    private BingDetailFileStatusListener(BingDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static OnFileStatusListener create(BingDetailFragment fragment) {
        return new BingDetailFileStatusListener(fragment);
    }

    @Override
    public void onFileStatus(FileStatusInfo fileStatusEvent) {
        this.fragment.onFileStatusChanged(fileStatusEvent);
    }
}
