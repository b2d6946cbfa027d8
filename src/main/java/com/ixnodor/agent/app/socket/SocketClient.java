/*
 * addListData puts each record on a bounded queue and, on the first call, starts one daemon sender
 * thread. The queue is the only hand-off between callers and the sender, and the socket belongs to
 * the sender alone. On a connect or write failure, the socket is closed, that record is lost, and
 * the sender waits RETRY_MILLIS before taking the next one.
 */
package com.ixnodor.agent.app.socket;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.log.CLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Streams action records (each ending with "<IXNODOR_END>") to the record socket named in the
 * settings. A sender thread, started with the first record, keeps one connection and reconnects
 * after a failure; records that can't be sent are dropped. At most MAX_QUEUED wait.
 */
public class SocketClient {

    /**
     * When 100 records are waiting, offer fails at once and the new record is discarded; the
     * caller is not blocked.
     */
    static final int MAX_QUEUED = 100;
    private static final long RETRY_MILLIS = 5000;

    private static volatile SocketClient instance;

    private final BlockingQueue<String> queue = new LinkedBlockingQueue<String>(MAX_QUEUED);
    private Thread sender;

    /**
     * Double-checked creation; the volatile field makes the finished instance visible to threads
     * that skip the lock.
     */
    public static SocketClient getInstance() {
        if (instance == null) {
            synchronized (SocketClient.class) {
                if (instance == null) {
                    instance = new SocketClient();
                }
            }
        }
        return instance;
    }

    public synchronized void addListData(String data) {
        if (!queue.offer(data)) {
            CLog.w("[IXNODOR]", "Record queue is full; record dropped.");
        }
        // sender is read and set under this method's lock, so only one thread is started. It is
        // never cleared, so a sender that returned after an interrupt is not started again.
        if (sender == null) {
            sender = new Thread(new Runnable() {
                @Override
                public void run() {
                    send();
                }
            }, "ixnodor-record");
            sender.setDaemon(true);
            sender.start();
        }
    }

    private void send() {
        Socket socket = null;
        while (true) {
            String data;
            try {
                data = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                // Host and port are read only when there is no open socket, so a settings change
                // takes effect after the next reconnect.
                if (socket == null || socket.isClosed()) {
                    String host = ConfManager.mrecord.host;
                    int port = ConfManager.mrecord.port;
                    if (host == null || port <= 0) {
                        CLog.w("[IXNODOR]", "No record socket in the settings; record dropped.");
                        // A record taken while no socket is configured is dropped without the
                        // retry pause.
                        continue;
                    }
                    socket = new Socket();
                    // Connecting waits at most 8000 ms.
                    socket.connect(new InetSocketAddress(host, port), 8000);
                }
                OutputStream os = socket.getOutputStream();
                os.write(data.getBytes("UTF-8"));
                os.flush();
            } catch (Exception e) {
                CLog.e("[IXNODOR]", "Record not sent: " + e);
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                    socket = null;
                }
                try {
                    Thread.sleep(RETRY_MILLIS);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }
}
