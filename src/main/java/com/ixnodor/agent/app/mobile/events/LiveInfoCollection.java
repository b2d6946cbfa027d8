package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.dataupload.DataUploadUtil;

/**
 * Collects live (streaming) quality data from libIxnodorLive and submits each record at once
 * under the send policy. Without the library the thread ends.
 */
public class LiveInfoCollection extends Thread {

    /** Blocks until libIxnodorLive has a live record (JSON); null when it stops. */
    private static native String takeLiveRecord();

    public LiveInfoCollection() {
        setDaemon(true);
        setName("ixnodor-live");
    }

    @Override
    public void run() {
        if (!MobileDispatcher.isLiveLoadLib) {
            CLog.w("[IXNODOR]", "Live collector needs libIxnodorLive; it is not loaded.");
            return;
        }
        try {
            String record;
            while ((record = takeLiveRecord()) != null) {
                if (!DataUploadUtil.submitLiveData(record)) {
                    CLog.w("[IXNODOR]", "Live data was not sent.");
                }
            }
        } catch (Exception | Error e) {
            CLog.e("[IXNODOR]", "Live collector stopped: " + e);
        }
    }
}
