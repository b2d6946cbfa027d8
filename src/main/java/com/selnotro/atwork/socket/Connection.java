/*
 * Contract for a client link to a server, used through connect, then the stream getters, then
 * close. Implementations decide how the address, timeout and SMP flag are used and what the status
 * checks report.
 */
package com.selnotro.atwork.socket;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * 基础连接接口
 */

public interface Connection {


    /**
     * Opens the link to the given address, passing the app context and a handler; the declared
     * exceptions cover socket, key-store and SDK failures.
     */
    public void connect(Context context,
                        Handler handler,
                        InetSocketAddress addresse,
                        int timeoutInMilliseconds,
                        boolean isSMP) throws IOException, com.dravaria.link.SdkException, KeyManagementException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException;


    /**
     * May return null when no link exists.
     */
    public OutputStream getOutputStream() throws IOException;


    /**
     * May return null when no link exists.
     */
    public InputStream getInputStream() throws IOException;


    public boolean isClosed();


    public boolean isConnected();


    public void close() throws IOException;

}
