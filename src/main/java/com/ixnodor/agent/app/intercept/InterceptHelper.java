/*
 * Collects Java exception data on the app side. It keeps shared per-thread maps of exceptions and
 * of the current HttpURLConnection. It flattens a throwable and its cause chain into
 * '||'-separated trace text, then stores that text as an MThreadBreakdown record through
 * MobileDispatcher.dbinsert under 'thread_breakdowns'. caughtException does this for an exception
 * passed in by the caller. handleException installs a process-wide default handler that records a
 * crash only when the server config enables crash collection, then hands the throwable on to the
 * handler that was installed before it.
 */
package com.ixnodor.agent.app.intercept;

import android.graphics.Bitmap;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.AndroidCpuMemMonitor;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.events.MThreadBreakdown;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class InterceptHelper {
    /**
     * Seeded from System.nanoTime(), so each process start gets a different sequence.
     */
    public static Random rand = new Random(System.nanoTime());

    /**
     * Keyed by thread so each thread's values stay apart; httpURLConnection overwrites any earlier
     * entry for the calling thread.
     */
    public static Map<Thread, Object> intermediates = new ConcurrentHashMap<Thread, Object>();
    /**
     * Exceptions per thread, filled by handleUnthrownException; nothing in this class removes
     * entries.
     */
    public static Map<Thread, List<Throwable>> unThrownExceptions = new ConcurrentHashMap<Thread, List<Throwable>>();

    /**
     * Only Throwable arguments are recorded; any other object, including null, is ignored. The
     * list is keyed by the calling thread, so each thread appends only to its own list, which is
     * created on first use.
     */
    public static void handleUnthrownException(Object o) {
        if (o instanceof Throwable) {
            List<Throwable> exceptions = unThrownExceptions.get(Thread.currentThread());
            if (exceptions == null) {
                exceptions = new ArrayList<Throwable>();
                unThrownExceptions.put(Thread.currentThread(), exceptions);
            }
            exceptions.add((Throwable) o);
        }
    }


    public static void httpURLConnection(HttpURLConnection connection) {
        intermediates.put(Thread.currentThread(), connection);
    }


    static class BitmapHolder {
        Bitmap bmp;

    }

    /**
     * Accumulator shared by the recursive calls of the trace builders. The user* fields hold the
     * first frame whose class name equals an entry of ConfManager.userClassNames, and stay null
     * when no frame matches.
     */
    static class StackTraceInfo {
        StringBuilder printer = new StringBuilder();
        String lineNum;
        String userClassName;
        String userMethodName;
    }

    /**
     * Builds the shorter trace. Each throwable adds its toString and at most 101 frames, and the
     * walk stops once the text passes 0x2800 (10240) chars. The cause is handled by recursion on
     * the same holder followed by a return, so the while body runs at most once per call.
     */
    public static void joinStackTrace(Throwable e, StackTraceInfo holder) {
        // A null holder passes this check and is replaced on the next line.
        while (e != null && (holder == null || holder.printer == null || holder.printer.length() <= 0x2800)) {
            if (holder == null) holder = new StackTraceInfo();
            holder.printer.append(e.toString() + "||");
            StackTraceElement[] elements = e.getStackTrace();
            for (int i = 0; i < elements.length; i++) {
                // Indices 0..100 are kept. Returning here, like the length cap below, also skips
                // every remaining cause.
                if (i > 100) {
                    return;
                }
                if (holder.printer.length() > 0x2800) {
                    return;
                }
                StackTraceElement element = elements[i];
                String line = "  at " + element + "||";
                // A frame line over 200 chars ends this throwable's frames. Unlike the caps above,
                // it still lets the cause be appended.
                if (line.length() > 200) {
                    break;
                }
                holder.printer.append(line);
                // Once userClassName is set, later frames and causes skip the search, so only the
                // first match in the whole chain is kept. The test is exact equality, not a prefix
                // match.
                if (holder.userClassName == null) {
                    for (String headPrefix : ConfManager.userClassNames) {
                        if (element.getClassName().equals(headPrefix)) {
                            holder.lineNum = "" + element.getLineNumber();
                            holder.userClassName = element.getClassName();
                            holder.userMethodName = element.getMethodName();
                            break;
                        }
                    }
                }
            }
            e = e.getCause();
            if (e != null) {
                holder.printer.append("Caused by:||");
                joinStackTrace(e, holder);
                return;
            }
        }
    }

    /**
     * Variant of joinStackTrace with no per-throwable frame cap and a 1024-char limit per frame
     * line. The 10240-char total cap is checked before each frame and at the start of each
     * recursive call. Reaching it inside the frame loop returns and drops the remaining causes.
     */
    public static void joinFullStackTrace(Throwable e, StackTraceInfo holder) {
        if (e == null || (holder != null && holder.printer != null && holder.printer.length() > 0x2800)) {
            return;
        }

        if (holder == null) holder = new StackTraceInfo();
        holder.printer.append(e.toString() + "||");
        StackTraceElement[] elements = e.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            if (holder.printer.length() > 0x2800) {
                return;
            }
            StackTraceElement element = elements[i];
            String line = "  at " + element + "||";
            if (line.length() > 1024) {
                break;
            }
            holder.printer.append(line);
            if (holder.userClassName == null) {
                for (String headPrefix : ConfManager.userClassNames) {
                    if (element.getClassName().equals(headPrefix)) {
                        holder.lineNum = "" + element.getLineNumber();
                        holder.userClassName = element.getClassName();
                        holder.userMethodName = element.getMethodName();
                        break;
                    }
                }
            }
        }
        Throwable cause = e.getCause();
        if (cause != null) {
            holder.printer.append("Caused by:||");
            joinFullStackTrace(cause, holder);
        }
    }

    /**
     * Records a caught exception as a thread_breakdowns row, without the memory, CPU and session
     * fields the crash handler adds. crash_name is the message with double quotes swapped for
     * single quotes, or the simple class name when there is no message.
     */
    public static void caughtException(Throwable e) {
        StackTraceInfo holder = new StackTraceInfo();
        CLog.e("[IXNODOR]", "Try-catch begin...");
        joinStackTrace(e, holder);
        if (holder.lineNum == null) {
            // No frame matched userClassNames, so the throwing frame at index 0 becomes the
            // location.
            StackTraceElement element = e.getStackTrace()[0];
            holder.lineNum = "" + element.getLineNumber();
            holder.userClassName = element.getClassName();
            holder.userMethodName = element.getMethodName();
        }
        String printer = holder.printer.toString();
        MThreadBreakdown mThreadBreakdown = new MThreadBreakdown();
        mThreadBreakdown.class_name = holder.userClassName;
        mThreadBreakdown.method_name = holder.userMethodName;
        mThreadBreakdown.lineNum = holder.lineNum;
        mThreadBreakdown.collect_time = IxnodorTimer.getIxnodorTimeMilli();
        mThreadBreakdown.timestamp = IxnodorTimer.getIxnodorTimeMilli();
        // Double quotes become single quotes before the record's toString output is stored.
        mThreadBreakdown.track_details = printer.replace("\"", "'");
        mThreadBreakdown.crash_name = e.getMessage() == null ? null : e.getMessage().replace("\"", "'");

        if (mThreadBreakdown.crash_name == null) {
            mThreadBreakdown.crash_name = e.getClass().getSimpleName();
        }

        CLog.i("[IXNODOR]", "Try-catch Data Info : " + mThreadBreakdown.toString());
        MobileDispatcher.dbinsert(mThreadBreakdown.toString(), "thread_breakdowns");
    }

    /**
     * Wraps whatever default handler is present at call time. A second call wraps the first
     * wrapper, so each crash would then be recorded twice.
     */
    public static void handleException() {

        /* The previously installed default handler is called after the crash is recorded. */
        final Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable ex) {
                try {
                    StackTraceInfo holder = null;
                    // A missing mServerConfig counts the same as crash collection being switched
                    // off.
                    if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenCrash) {
                        holder = new StackTraceInfo();
                        CLog.i("[IXNODOR]", "Java Crash begin...");
                        joinStackTrace(ex, holder);
                        if (holder.lineNum == null) {
                            StackTraceElement element = ex.getStackTrace()[0];
                            holder.lineNum = "" + element.getLineNumber();
                            holder.userClassName = element.getClassName();
                            holder.userMethodName = element.getMethodName();
                        }
                        String printer = holder.printer.toString();
                        MThreadBreakdown mThreadBreakdown = new MThreadBreakdown();
                        mThreadBreakdown.class_name = holder.userClassName;
                        mThreadBreakdown.method_name = holder.userMethodName;
                        mThreadBreakdown.lineNum = holder.lineNum;
                        // Unlike caughtException, a crash record also carries free memory, the
                        // last CPU percentage and session timing.
                        mThreadBreakdown.mem_free = EventsHolder.freeMem();
                        mThreadBreakdown.cpu_used = AndroidCpuMemMonitor.cpuUsedPercent.get();
                        mThreadBreakdown.collect_time = IxnodorTimer.getIxnodorTimeMilli();
                        mThreadBreakdown.timestamp = IxnodorTimer.getIxnodorTimeMilli();
                        // Without a sessionObserver the session fields default to setup 0, start
                        // and end both equal to now, and an empty id.
                        mThreadBreakdown.session_setup = MobileDispatcher.sessionObserver == null ? 0 : MobileDispatcher.sessionObserver.getSessionStartup();
                        mThreadBreakdown.session_start = MobileDispatcher.sessionObserver == null ? IxnodorTimer.getIxnodorTimeMilli() : MobileDispatcher.sessionObserver.getSessionStartTime();
                        mThreadBreakdown.session_end = IxnodorTimer.getIxnodorTimeMilli();
                        mThreadBreakdown.session_id = MobileDispatcher.sessionObserver == null ? "" : MobileDispatcher.sessionObserver.getSessionId();
                        mThreadBreakdown.track_details = printer == null ? "" : printer.replace("\"", "'");
                        // Here crash_name is the fully qualified class name, not the message as in
                        // caughtException.
                        mThreadBreakdown.crash_name = ex.getClass().getName() == null ? "-" : ex.getClass().getName();
                        MobileDispatcher.dbinsert(mThreadBreakdown.toString(), "thread_breakdowns");
                        // The session is reset only after the row has been handed to dbinsert.
                        if (MobileDispatcher.sessionObserver != null) {
                            MobileDispatcher.sessionObserver.reset();
                        }

                        CLog.i("[IXNODOR]", "Java Crash Data Info : " + mThreadBreakdown.toString());

                    } else {
                        if (MobileDispatcher.sessionObserver != null) {
                            // Crash collection is off: just finish the current session
                            MobileDispatcher.sessionObserver.finishSession();
                        }
                    }

                } catch (Exception ex1) {
                    // An Exception while recording is logged and swallowed. Errors are not caught
                    // here, but the finally block still runs in both cases.
                    CLog.e("[IXNODOR]", "Java Crash record error : " + ex1);
                } finally {
                    // prev is called whether or not recording the crash succeeded.
                    if (prev != null) {
                        prev.uncaughtException(t, ex);
                    }
                }
            }


        });
    }


}
