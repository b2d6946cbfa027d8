/*
 * Connection backed by the link SDK's relay socket, which is held in a static field so every
 * instance shares one link. connect initialises the SDK and builds the relay socket once; later
 * calls reuse it until close clears the field. The timeout, handler and isSMP arguments are not
 * used.
 */
package com.selnotro.atwork.socket;

import android.content.Context;
import android.os.Handler;

import com.dravaria.link.IESSDK;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class LinkConnection implements Connection{

    private static final String TAG = LinkConnection.class.getSimpleName();

    private static com.dravaria.link.relay.TcpRelaySocket linkSocket;

    @Override
    public void connect(Context context, Handler handler, InetSocketAddress addresse, int timeoutInMilliseconds, boolean isSMP) throws IOException, com.dravaria.link.SdkException {

        // The secure link SDK needs the app's context before its relay can connect.
        IESSDK.init(context);

        // The lock on TAG makes the check-then-create atomic, so concurrent connect calls build
        // only one relay socket.
        synchronized (TAG) {
            if (linkSocket == null) {

                linkSocket = new com.dravaria.link.relay.TcpRelaySocket(addresse.getAddress(), addresse.getPort());
                linkSocket.setKeepAlive(true);
            }
        }

    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return linkSocket == null ? null : linkSocket.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {

        if (linkSocket == null) {
            return null;
        }
        linkSocket.getInputStream().available();
        return linkSocket.getInputStream();
    }

    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    public boolean isConnected() {
        // Connected here means only that a socket object exists.
        return linkSocket != null;
    }

    @Override
    public void close() throws IOException {
        if (linkSocket != null) {
            linkSocket.close();
        }
        // Clearing the field lets the next connect build a fresh relay socket.
        linkSocket = null;
    }
}
