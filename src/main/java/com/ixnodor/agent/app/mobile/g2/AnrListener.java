/*
 * Watches a folder for files whose writing has finished and, for names containing "trace", scans
 * the file for this app's process block. The block is found by its "Cmd line:" line matching the
 * package name. The scan then copies the main thread's lines, joined by "||", until a blank line
 * or the next process block. A trace whose process header equals the last recorded one is skipped.
 * Otherwise the stack goes to the dispatcher as a crash_type 3 record with the current session's
 * fields.
 */
package com.ixnodor.agent.app.mobile.g2;

import android.content.Context;
import android.os.FileObserver;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.events.MThreadBreakdown;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Watches the system's ANR trace folder. When a trace file is written that holds this app's
 * process, its main thread's stack is stored as an ANR crash record (crash_type 3), once per
 * trace.
 */
public class AnrListener extends FileObserver {

    /**
     * Cap on the stack text: 0x2800 is 10240 characters. It is checked before each append, so the
     * text can pass it by one line and then stops growing, while reading goes on to the stack's
     * end.
     */
    private static final int MAX_LENGTH = 0x2800;

    private final Context context;
    private final String path;
    /**
     * Header of the last recorded trace; kept in this instance only.
     */
    private String lastTraceHead;

    public AnrListener(Context context, String path) {
        super(path, FileObserver.CLOSE_WRITE);
        this.context = context;
        this.path = path;
    }

    /**
     * The folder is often unreadable for apps; then nothing is watched.
     */
    @Override
    public void startWatching() {
        try {
            File dir = new File(path);
            if (dir.isDirectory() && dir.canRead()) {
                super.startWatching();
            } else {
                CLog.w("[IXNODOR]", "ANR folder " + path + " can't be watched.");
            }
        } catch (Exception | Error e) {
            CLog.w("[IXNODOR]", "ANR folder " + path + " can't be watched: " + e);
        }
    }

    @Override
    public void onEvent(int event, String file) {
        if (file == null || !file.contains("trace")) {
            return;
        }
        try {
            recordTrace(new File(path, file));
        } catch (Exception | Error e) {
            CLog.e("[IXNODOR]", "ANR trace not read: " + e);
        }
    }

    private void recordTrace(File trace) throws Exception {
        String cmdLine = "Cmd line: " + context.getPackageName();
        String head = null;
        boolean ourProcess = false;
        boolean inMain = false;
        StringBuilder stack = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(trace));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each process block starts with a pid line; one that comes after our block ends
                // the scan, so head stays our block's header.
                if (line.startsWith("----- pid ")) {
                    if (ourProcess) {
                        break;
                    }
                    head = line;
                } else if (line.trim().equals(cmdLine)) {
                    ourProcess = true;
                } else if (ourProcess && line.startsWith("\"main\"")) {
                    inMain = true;
                    stack.append(line.trim()).append("||");
                } else if (inMain) {
                    if (line.trim().length() == 0) {
                        break;
                    }
                    if (stack.length() <= MAX_LENGTH) {
                        stack.append(line.trim()).append("||");
                    }
                }
            }
        } finally {
            reader.close();
        }
        // Nothing is stored without our process or when the header repeats, such as a second write
        // of the same trace.
        if (!ourProcess || head == null || head.equals(lastTraceHead)) {
            return;
        }
        lastTraceHead = head;

        MThreadBreakdown anr = new MThreadBreakdown();
        anr.crash_type = 3;
        anr.crash_name = "ANR";
        // Double quotes become single quotes, as getNativeStack does for native frames.
        anr.track_details = stack.toString().replace("\"", "'");
        anr.mem_free = EventsHolder.freeMem();
        anr.collect_time = IxnodorTimer.getIxnodorTimeMilli();
        anr.timestamp = anr.collect_time;
        if (MobileDispatcher.sessionObserver != null) {
            anr.session_id = MobileDispatcher.sessionObserver.getSessionId();
            anr.session_setup = MobileDispatcher.sessionObserver.getSessionStartup();
            anr.session_start = MobileDispatcher.sessionObserver.getSessionStartTime();
        }
        anr.session_end = anr.collect_time;
        CLog.i("[IXNODOR]", "ANR Data Info : " + anr.toString());
        MobileDispatcher.dbinsert(anr.toString(), "thread_breakdowns");
    }
}
