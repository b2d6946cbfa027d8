/*
 * A single shared manager passes connect, send and close to a pluggable Connection and runs a
 * blocking loop that reads length-prefixed frames from its input stream. Each nonempty frame goes
 * to a new MessageReceiver thread along with the listener. setConnection must be called before
 * connect, send, startReceiving or close, because those use the field without a null check.
 * isConnected and isClosed both report false while it is unset.
 */
package com.selnotro.atwork.socket;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.selnotro.atwork.socket.packet.Packet;
import com.selnotro.atwork.socket.pipeline.MessageReceiver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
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

    private static ConnectionManager instance = new ConnectionManager();

    /**
     * Pause in milliseconds before each frame read in startReceiving.
     */
    private static int readIntervalMs = 50;
    private Connection connection;

    private static volatile int counter = 0;


    /**
     * Recreates the instance under a lock on the TAG string if it is null, although the field is
     * already set when the class loads.
     */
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

        // The timeout is fixed here at five seconds and is not taken from the caller.
        int timeoutInMilliseconds = 5 * 1000;

        connection.connect(context,handler,addresse , timeoutInMilliseconds, isSMP);
    }


    public void send(Packet packet) throws IOException {

        OutputStream oos = connection.getOutputStream();
        // With no output stream, for example before connect, the packet is dropped without an
        // error.
        if (oos != null) {

            oos.write(packet.getContent());
            oos.flush();

            Log.v(TAG, "发送数据组服务器成功");

        }

    }

    /**
     * Runs on the calling thread and never returns normally. It leaves only through an exception,
     * such as EOFException from readStream when the server closes or InterruptedException during
     * the sleep.
     */
    public void startReceiving(MessageListener listener) throws IOException, InterruptedException {
        byte[] buffer;

        // The stream is fetched once; if it is null, the loop keeps sleeping without ever reading.
        InputStream in = connection.getInputStream();
        while (true) {
            Thread.sleep(readIntervalMs);

            if (in != null) {

                buffer = readStream(in);
                if (buffer.length > 0) {
                    // Each frame is handled on its own new thread, so the read loop goes straight
                    // back to reading.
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
     * Reads one frame in four parts and returns them joined together: a 2-byte header whose second
     * byte is the body length, the body, a 2-byte payload length, and the payload. For example,
     * header xx 03, three body bytes, length 00 05 and five payload bytes give a 12-byte array.
     */
    private byte[] readStream(InputStream inputStream) throws IOException, InterruptedException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();


        byte[] header = new byte[2];

        // readFully waits for split packets and throws EOFException when the server closed the link.
        DataInputStream in = new DataInputStream(inputStream);
        in.readFully(header);

        baos.write(header, 0, header.length);

        // Read as unsigned, so 0x80 to 0xFF give lengths 128 to 255.
        int length = header[1] & 0xFF;


        byte[] body = new byte[length];

        in.readFully(body);

        baos.write(body, 0, body.length);


        byte[] sublen = new byte[2];

        in.readFully(sublen);


        baos.write(sublen, 0, sublen.length);


        ByteBuffer bb = ByteBuffer.wrap(sublen);
        // Big-endian: bytes 01 02 give 258, read as unsigned up to 65535.
        int sl = bb.getShort() & 0xFFFF;

        // Since sl is unsigned, this case means a payload length of zero; the header and body
        // already read are then dropped and an empty array is returned, which startReceiving
        // skips.
        if (sl <= 0) {
            return new byte[0];
        } else {

            byte[] bytes = new byte[sl];

            // read until the whole payload has arrived
            in.readFully(bytes);
            baos.write(bytes, 0, bytes.length);
            return baos.toByteArray();
        }


    }

}
