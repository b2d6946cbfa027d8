/*
 * Holds one shared UpdateFileDataListener that passes each FileStatusInfo to the static
 * NewBingFragment.handleFileStatus, so updates are not tied to any one fragment instance.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.modules.bing.listener.UpdateFileDataListener;

final class NewBingFileStatusForwarder implements UpdateFileDataListener {

    private static final NewBingFileStatusForwarder instance = new NewBingFileStatusForwarder();

    private NewBingFileStatusForwarder() {
    }

    public static UpdateFileDataListener getInstance() {
        return instance;
    }

    @Override
    public void updateFileData(FileStatusInfo fileStatusEvent) {
        NewBingFragment.handleFileStatus(fileStatusEvent);
    }
}
