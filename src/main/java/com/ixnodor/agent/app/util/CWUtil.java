/*
 * Both public methods build the text with appendFrames, which writes each frame as "  at frame||"
 * and stops once the text is longer than MAX_LENGTH; double quotes are then turned into single
 * quotes.
 */
package com.ixnodor.agent.app.util;

/**
 * Stack texts for request records, in the agent's "||"-separated form.
 */
public class CWUtil {

    private static final int MAX_LENGTH = 0x2800;

    public static String getStackFromStackTrace(StackTraceElement[] stack) {
        StringBuilder sb = new StringBuilder();
        if (stack != null) {
            appendFrames(sb, stack);
        }
        return sb.toString().replace("\"", "'");
    }

    public static String getStackFromThrowable(Throwable e) {
        StringBuilder sb = new StringBuilder();
        // The cause chain is followed until it ends or the text passes the limit. The limit is
        // checked before each piece is added, so the result can run past it by the last piece.
        while (e != null && sb.length() <= MAX_LENGTH) {
            if (sb.length() > 0) {
                sb.append("Caused by:||");
            }
            sb.append(e.toString()).append("||");
            appendFrames(sb, e.getStackTrace());
            e = e.getCause();
        }
        return sb.toString().replace("\"", "'");
    }

    private static void appendFrames(StringBuilder sb, StackTraceElement[] stack) {
        for (StackTraceElement element : stack) {
            if (sb.length() > MAX_LENGTH) {
                return;
            }
            sb.append("  at ").append(element).append("||");
        }
    }
}
