package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.JsonSpread;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A timed call (database, image decode, JSON, socket, web page, background thread run), stored as
 * a "nest_interactive" record.
 */
public class MInteractionEvent {

    /**
     * Start of the current run per thread id. As with the database injector, a second start on the
     * same thread before the end replaces the first.
     */
    private static final Map<Long, Long> threadStartMilli = new ConcurrentHashMap<Long, Long>();
    /** The screen that was current when a thread was started, until its run ends. */
    private static final Map<Thread, String> threadStartView = Collections.synchronizedMap(new WeakHashMap<Thread, String>());

    public long startTimeMilli;
    public long durationTimeMilli;
    public String className;
    public String methodName;
    public long threadID;
    public String threadName;
    /** True on the main thread (id 1). */
    public boolean threadType;
    public String eventType;
    public String viewClassName;

    /**
     * Called first thing in a Runnable's run or an AsyncTask's doInBackground.
     */
    public static void threadStart() {
        threadStartMilli.put(Thread.currentThread().getId(), IxnodorTimer.getIxnodorTimeMilli());
    }

    /**
     * Called from Thread.start with the thread being started: its run is reported under the screen
     * that started it.
     */
    public static void threadStart(Object object) {
        if (object instanceof Thread) {
            threadStartView.put((Thread) object, MobileDispatcher.currViewClassName);
        }
    }

    /**
     * Called on each way out of the run; records it only after a threadStart on this thread.
     */
    public static void threadEnd(String cls, String methodName) {
        try {
            Thread t = Thread.currentThread();
            Long start = threadStartMilli.remove(t.getId());
            if (start == null) {
                return;
            }
            MInteractionEvent ie = new MInteractionEvent();
            ie.startTimeMilli = start;
            ie.durationTimeMilli = IxnodorTimer.getIxnodorTimeMilli() - start;
            ie.className = cls;
            ie.methodName = methodName;
            ie.threadID = t.getId();
            ie.threadName = t.getName();
            ie.threadType = (t.getId() == 1);
            ie.eventType = "thread";
            String view = threadStartView.remove(t);
            ie.viewClassName = view != null ? view : MobileDispatcher.currViewClassName;
            MobileDispatcher.dbinsert(ie.toString(), "nest_interactive");
        } catch (Exception | Error e) {
        }
    }

    @Override
    public String toString() {
        return JsonSpread.toJson(this);
    }
}
