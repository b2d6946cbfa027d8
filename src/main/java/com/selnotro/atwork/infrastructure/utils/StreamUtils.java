package com.selnotro.atwork.infrastructure.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * When sizeToRead equals fileSize, readOffset is ignored and the whole stream is copied. The
     * loop stops when read returns 0 or -1.
     */
    public static void copyStreamRange(InputStream inputStream, OutputStream outputStream, long fileSize, long readOffset, long sizeToRead) throws IOException {
        int readBufferSize = 1024;
        byte[] readBuffer = new byte[readBufferSize];

        // Check if full file should be sent
        if (fileSize == sizeToRead) {

            int read = inputStream.read(readBuffer);

            // Write 0 or more bytes from the buffer to the OutputStream
            while (read > 0) {
                outputStream.write(readBuffer, 0, read);
                read = inputStream.read(readBuffer);
            }

        } else {

            long toSkip = readOffset;
            while (toSkip > 0) {
                long skipped = inputStream.skip(toSkip);
                if (skipped <= 0) {
                    if (inputStream.read() < 0) {
                        break;
                    }
                    skipped = 1;
                }
                toSkip -= skipped;
            }
            int read = inputStream.read(readBuffer);

            // Write 0 or more bytes from the buffer to the OutputStream
            while (read > 0) {
                sizeToRead -= read; // Decrease size for last read
                if (sizeToRead <= 0) {
                    // sizeToRead is now zero or negative, so this trims the last chunk. For
                    // example, 1500 to read: 1024 is written, 476 remains, the next read of 1024
                    // gives -548, and 1024 - 548 = 476 is written.
                    outputStream.write(readBuffer, 0, read + (int) sizeToRead);
                    break;
                }
                outputStream.write(readBuffer, 0, read);
                read = inputStream.read(readBuffer);
            }
        }
    }
}
