/*
 * Each public method reads the agent clock, performs the java.net call and passes the start time
 * to insertSocketEvent. The class and method names recorded are fixed names for the wrapped
 * java.net call, not the caller's. An Exception raised while recording is printed and swallowed,
 * so it does not change the wrapped call's result.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Wraps socket creation and name lookups and records the time each takes as a "socket" event
 * under the wrapped class and method. Results and exceptions are the wrapped calls' own; a call
 * that throws records nothing.
 */
public final class SocketInjector {

    private final static String eventType = "socket";

    public static Socket Socket() {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        // Only creates an unconnected socket, so the recorded time is just object creation.
        Socket result = new Socket();
        insertSocketEvent(enterTime, "java.net.Socket", "<init>");
        return result;
    }

    public static Socket Socket(String host, int port) throws UnknownHostException, IOException {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        // This constructor resolves the host and connects, so the recorded time covers both the
        // lookup and the connection.
        Socket result = new Socket(host, port);
        insertSocketEvent(enterTime, "java.net.Socket", "<init>");
        return result;
    }

    public static InetAddress getByName(String host) throws UnknownHostException {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        InetAddress result = InetAddress.getByName(host);
        insertSocketEvent(enterTime, "java.net.InetAddress", "getByName");
        return result;
    }

    public static InetSocketAddress InetSocketAddress(String hostname, int port) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        // The InetSocketAddress constructor tries to resolve the hostname; a failed lookup leaves
        // the address unresolved instead of throwing, so that case is still recorded.
        InetSocketAddress result = new InetSocketAddress(hostname, port);
        insertSocketEvent(enterTime, "java.net.InetSocketAddress", "<init>");
        return result;
    }

    private static void insertSocketEvent(long enterTime, String className, String methodName) {
        try {
            MobileDispatcher.insertCommonEvent(enterTime, IxnodorTimer.getIxnodorTimeMilli() - enterTime, className, methodName, eventType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
