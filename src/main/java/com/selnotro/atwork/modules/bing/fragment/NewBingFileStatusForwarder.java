package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.modules.bing.listener.OnFileStatusListener;

/**
 * Holds no state and only calls the static NewBingFragment.handleFileStatus, so one shared
 * instance serves every registration.
 */
final class NewBingFileStatusForwarder implements OnFileStatusListener {

    private static final NewBingFileStatusForwarder instance = new NewBingFileStatusForwarder();

    private NewBingFileStatusForwarder() {
    }

    public static OnFileStatusListener getInstance() {
        return instance;
    }

    @Override
    public void onFileStatus(FileStatusInfo fileStatusEvent) {
        // The event is passed on unchanged, with no filtering here.
        NewBingFragment.handleFileStatus(fileStatusEvent);
    }
}
