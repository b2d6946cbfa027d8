/*
 * Connection over a java.net.Socket obtained from SocketInjector, kept in a static field so all
 * instances share one socket. connect connects it once, using the given timeout and keep-alive;
 * later calls do nothing until close clears the field. The stream getters return null while no
 * socket exists, and isClosed then reports true.
 */
package com.selnotro.atwork.socket;

import android.content.Context;
import android.os.Handler;

import com.ixnodor.agent.app.mobile.g2.SocketInjector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketConnection implements Connection {

    private static final String TAG = SocketConnection.class.getSimpleName();

    private static Socket socket;

    @Override
    public void connect(Context context, Handler handler, InetSocketAddress addresse, int timeoutInMilliseconds, boolean isSMP) throws IOException {

        // The lock on TAG makes the null check and creation atomic across threads and instances.
        synchronized (TAG) {
            if (socket == null) {

                socket = SocketInjector.Socket();
                try {
                    socket.connect(addresse, timeoutInMilliseconds);
                    socket.setKeepAlive(true);
                } catch (IOException | RuntimeException e) {
                    try {
                        socket.close();
                    } catch (IOException closeError) {
                        e.addSuppressed(closeError);
                    }
                    socket = null;
                    throw e;
                }
            }
        }

    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return socket == null ? null : socket.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return socket == null ? null : socket.getInputStream();
    }

    @Override
    public boolean isConnected() {
        return socket == null ? false : socket.isConnected();
    }

    @Override
    public boolean isClosed() {
        return socket == null ? true :socket.isClosed();
    }

    @Override
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
        // Clearing the field lets a later connect open a new socket.
        socket = null;
    }
}
