/*
 * Delivers file status updates that arrive through UpdateFileDataListener to
 * BingDetailFragment.onFileStatusChanged, passing the FileStatusInfo as is. Unlike
 * NewBingFileStatusForwarder, it is bound to one fragment instance rather than to a static
 * handler.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.modules.bing.listener.UpdateFileDataListener;

final class BingDetailFileStatusListener implements UpdateFileDataListener {

    private final BingDetailFragment fragment;

    private BingDetailFileStatusListener(BingDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static UpdateFileDataListener create(BingDetailFragment fragment) {
        return new BingDetailFileStatusListener(fragment);
    }

    @Override
    public void updateFileData(FileStatusInfo fileStatusEvent) {
        this.fragment.onFileStatusChanged(fileStatusEvent);
    }
}
