package com.ixnodor.agent.app.mobile.g2;

/**
 * One traced method call (MobileDispatcher.insetInteractionEvent): times in ms, threadType 1 for
 * the main thread and 0 for any other.
 */
public class Ixnodor_trace {
    public long enterTimeMilli;
    public long exitTimeMilli;
    public int threadType;
    public long threadId;
    public String threadName;
    public String className;
    public String methodName;
    public String eventType;
}
