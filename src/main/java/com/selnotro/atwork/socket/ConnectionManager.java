package com.selnotro.atwork.socket;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.selnotro.atwork.socket.packet.Packet;
import com.selnotro.atwork.socket.pipeline.MessageReceiver;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

public class ConnectionManager {

    private static final String TAG = ConnectionManager.class.getSimpleName();

    /**
     * Created eagerly, so getInstance's null check only matters if this is ever reset.
     */
    private static ConnectionManager instance = new ConnectionManager();

    private static int readIntervalMs = 50;
    private Connection connection;

    private static volatile int counter = 0;


    public static ConnectionManager getInstance() {
        synchronized (TAG) {
            if (null == instance) {
                instance = new ConnectionManager();
            }
        }
        return instance;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public void connect(Context context, Handler handler,
                        InetSocketAddress addresse, boolean isSMP) throws IOException, com.dravaria.link.SdkException, NoSuchAlgorithmException, KeyManagementException, UnrecoverableKeyException, KeyStoreException {

        // Five-second limit on setting up the connection.
        int timeoutInMilliseconds = 5 * 1000;

        connection.connect(context,handler,addresse , timeoutInMilliseconds, isSMP);
    }


    /**
     * Does nothing at all when no output stream is open.
     */
    public void send(Packet packet) throws IOException {

        OutputStream oos = connection.getOutputStream();
        if (oos != null) {

            oos.write(packet.getContent());
            oos.flush();

            Log.v(TAG, "发送数据组服务器成功");

        }

    }

    /**
     * Never returns normally. It polls every readIntervalMs (50 ms), and each non-empty frame goes
     * to its own MessageReceiver thread. The stream is fetched once, so after a reconnect this
     * must be called again.
     */
    public void startReceiving(MessageListener listener) throws IOException, InterruptedException {
        byte[] buffer;

        InputStream in = connection.getInputStream();
        while (true) {
            Thread.sleep(readIntervalMs);

            if (in != null) {

                buffer = readStream(in);
                if (buffer.length > 0) {
                    new MessageReceiver(buffer, listener).start();
                }
            }
        }

    }

    public void close() throws IOException {

        connection.close();
    }

    public boolean isConnected() {
        return connection == null ? false : connection.isConnected();
    }

    public boolean isClosed() {
        return connection == null ? false : connection.isClosed();
    }


    /**
     * Frame layout: a 2-byte header whose second byte is a length, then that many bytes, then a
     * 2-byte payload length, then the payload. Returns the whole frame, headers included. Example:
     * header [x, 3], 3 bytes, then 00 05 and 5 payload bytes, giving 12 bytes.
     */
    private byte[] readStream(InputStream inputStream) throws IOException, InterruptedException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();


        byte[] c02 = new byte[2];

        // -1 means the server closed the link.
        if (inputStream.read(c02) < 0) {
            throw new EOFException();
        }

        baos.write(c02, 0, c02.length);

        // This is a signed byte, so 0x80 to 0xFF read as negative and give an empty result.
        int length = c02[1];

        if (length < 0) {
            return new byte[0];
        }


        byte[] body = new byte[length];

        inputStream.read(body);

        baos.write(body, 0, body.length);


        byte[] sublen = new byte[2];

        inputStream.read(sublen);


        baos.write(sublen, 0, sublen.length);


        ByteBuffer bb = ByteBuffer.wrap(sublen);
        // Big-endian: bytes 01 02 give 258, and values above 32767 come out negative.
        short sl = bb.getShort();

        if (sl <= 0) {
            return new byte[0];
        } else {

            int byteRead = 0;
            int byteOffset = 0;
            byte[] bytes = new byte[sl];

            // read until the whole payload has arrived
            while (byteOffset < sl) {
                byteRead = inputStream.read(bytes, byteOffset, sl - byteOffset);
                // -1 means the stream ended partway through the payload.
                if (byteRead < 0) {
                    throw new EOFException();
                }
                byteOffset = byteOffset + byteRead;
            }
            baos.write(bytes, 0, bytes.length);
            return baos.toByteArray();
        }


    }

}
