package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.log.CLog;

/**
 * Collects the requests that native code makes through libcurl: libIxnodor hooks them and hands
 * each one over as a request record (JSON), stored like the Java requests. Without the library
 * there is nothing to collect and the thread ends.
 */
public class CurlInfoCollection extends Thread {

    /** Blocks until libIxnodor has a curl request record; null when it stops. */
    private static native String takeCurlRecord();

    public CurlInfoCollection() {
        setDaemon(true);
        setName("ixnodor-curl");
    }

    @Override
    public void run() {
        if (!MobileDispatcher.isLoadLib) {
            CLog.w("[IXNODOR]", "Curl collector needs libIxnodor; it is not loaded.");
            return;
        }
        try {
            String record;
            while ((record = takeCurlRecord()) != null) {
                MobileDispatcher.dbinsert(record, "requests");
            }
        } catch (Exception | Error e) {
            CLog.e("[IXNODOR]", "Curl collector stopped: " + e);
        }
    }
}
