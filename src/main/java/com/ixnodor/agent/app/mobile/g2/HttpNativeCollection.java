package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MHttpNative;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.Iterator;

/**
 * Takes the DNS/TCP/SSL/first-packet timings that libIxnodor measures for each connection into
 * MobileDispatcher.mHttpNative, where insertHttp matches them to requests. Records nobody matched
 * within MAX_AGE_MILLIS are dropped. Without the library the thread ends.
 */
public class HttpNativeCollection extends Thread {

    static final long MAX_AGE_MILLIS = 60 * 1000L;

    /**
     * Blocks until libIxnodor has a connection record: "url dnsStartMicro dnsMs tcpMs sslMs
     * firstMs", tab-separated; null when it stops.
     */
    private static native String takeHttpRecord();

    public HttpNativeCollection() {
        setName("ixnodor-http-native");
    }

    @Override
    public void run() {
        if (!MobileDispatcher.isLoadLib) {
            return;
        }
        try {
            String record;
            while ((record = takeHttpRecord()) != null) {
                String[] f = record.split("\t");
                if (f.length < 6) {
                    continue;
                }
                MHttpNative mhn = new MHttpNative();
                mhn.url = f[0];
                mhn.dnsStartTime = Long.parseLong(f[1]);
                mhn.dnsdur = Float.parseFloat(f[2]);
                mhn.tcpdur = Float.parseFloat(f[3]);
                mhn.ssldur = Float.parseFloat(f[4]);
                mhn.firstdur = Float.parseFloat(f[5]);
                long now = IxnodorTimer.getIxnodorTimeMilli();
                synchronized (MobileDispatcher.httpNativeLock) {
                    Iterator<MHttpNative> it = MobileDispatcher.mHttpNative.iterator();
                    while (it.hasNext()) {
                        if (now - IxnodorTimer.getIxnodorTimeMilli(it.next().dnsStartTime) > MAX_AGE_MILLIS) {
                            it.remove();
                        }
                    }
                    MobileDispatcher.mHttpNative.add(mhn);
                }
            }
        } catch (Exception | Error e) {
            CLog.e("[IXNODOR]", "Native HTTP collector stopped: " + e);
        }
    }
}
