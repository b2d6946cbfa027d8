package com.ixnodor.agent.app.mobile.g2;

/**
 * What the Java side measured of a finished request: bytes each way, the time to the first
 * response byte (ms) and the moment (ms) that byte came.
 */
public class TransactionData {

    private final long bytesSent;
    private final long bytesReceived;
    private final float time;
    private final long timestamp;

    public TransactionData(long bytesSent, long bytesReceived, float time, long timestamp) {
        this.bytesSent = bytesSent;
        this.bytesReceived = bytesReceived;
        this.time = time;
        this.timestamp = timestamp;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public float getTime() {
        return time;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
