/*
 * Moves files over HTTP with blocking calls. uploadFile and downloadFile both run transfer, and
 * run it a second time only when retry is set and the first attempt neither succeeded nor was
 * cancelled. While a transfer runs, its connection sits in running under its tag, or under its URL
 * when the tag is null. cancel marks that key in cancelled and disconnects, and the copy loop or
 * the resulting exception turns the mark into a CANCELLED_CODE response. transfer clears both map
 * entries for the key when it ends, so the key can be reused.
 */
package com.selnotro.atwork.api.sdk.net;

import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.infrastructure.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Blocking file uploads and downloads over HttpURLConnection, run off the main thread. Each
 * transfer carries a tag; cancel(tag) stops it, and the transfer then returns an error whose
 * statusCode is CANCELLED_CODE (-99, the code the views treat as "cancelled by the user").
 */
public class FileTransferClient {

    private static final String TAG = FileTransferClient.class.getSimpleName();

    public static final int CANCELLED_CODE = -99;

    public static final String CANCELLED = "cancelled";

    /**
     * Milliseconds allowed to open the connection.
     */
    private static final int CONNECT_TIMEOUT = 15_000;

    /**
     * Milliseconds a single read may block before the transfer fails.
     */
    private static final int READ_TIMEOUT = 60_000;

    private static final FileTransferClient sInstance = new FileTransferClient();

    /**
     * Connections of the transfers in progress, keyed by tag or URL. This is a concurrent map
     * because cancel runs on a different thread than the transfer.
     */
    private final Map<String, HttpURLConnection> running = new ConcurrentHashMap<>();

    /**
     * Keys that cancel was called for; copy reads them between chunks and transfer's catch reads
     * them after an exception.
     */
    private final Map<String, Boolean> cancelled = new ConcurrentHashMap<>();

    public interface ProgressListener {
        /**
         * progress is the percentage done (0 to 100), max the number of bytes to transfer (-1 when
         * the size is unknown).
         */
        void onProgress(double progress, double max);
    }

    private FileTransferClient() {
    }

    public static FileTransferClient getInstance() {
        return sInstance;
    }

    /**
     * POSTs the file's bytes to url; the body of a 2xx reply goes to result. With retry a failed
     * (not cancelled) upload is tried once more.
     */
    public ApiResponse uploadFile(String tag, String url, ProgressListener listener, String filePath, boolean retry) {
        ApiResponse response = transfer(tag, url, listener, filePath, true);
        // A cancelled upload is not retried, and the retry reuses the same tag, so cancel can
        // still reach it.
        if (retry && !response.isSuccess() && !isCancelled(response)) {
            response = transfer(tag, url, listener, filePath, true);
        }
        return response;
    }

    /**
     * GETs url into filePath (parent folders are created). A failed download leaves no file. With
     * retry a failed (not cancelled) download is tried once more.
     */
    public ApiResponse downloadFile(String tag, String url, ProgressListener listener, String filePath, boolean retry) {
        ApiResponse response = transfer(tag, url, listener, filePath, false);
        if (retry && !response.isSuccess() && !isCancelled(response)) {
            response = transfer(tag, url, listener, filePath, false);
        }
        return response;
    }

    public boolean isRunning(String tag) {
        // A transfer started without a tag is keyed by its URL, so isRunning(url) finds it.
        return tag != null && running.containsKey(tag);
    }

    /**
     * Stops the transfer with this tag, if one runs.
     */
    public void cancel(String tag) {
        // When no transfer runs under the tag, nothing is marked, so no mark is left behind to
        // cancel a later transfer.
        if (tag == null) {
            return;
        }
        HttpURLConnection connection = running.get(tag);
        if (connection != null) {
            // The mark is set before the disconnect, so the exception the disconnect causes on the
            // transfer thread is read as a cancel and not as a network error.
            cancelled.put(tag, Boolean.TRUE);
            connection.disconnect();
        }
    }

    public static boolean isCancelled(ApiResponse response) {
        return response != null && response.statusCode == CANCELLED_CODE;
    }

    private ApiResponse transfer(String tag, String url, ProgressListener listener, String filePath, boolean upload) {
        // Fails before any connection for a null url or path, and for an upload whose file is
        // missing; these failures do not carry the cancel code.
        ApiResponse response = ApiResponse.create();
        if (url == null || filePath == null) {
            return response.failWithError("no url or file");
        }
        String key = tag != null ? tag : url;
        File file = new File(filePath);
        if (upload && !file.isFile()) {
            return response.failWithError("file not found: " + filePath);
        }
        // Drops any leftover mark, so a new transfer under a reused key does not start out
        // cancelled.
        cancelled.remove(key);
        HttpURLConnection connection = null;
        boolean ok = false;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The connection is registered right after it is created, so cancel can reach it for
            // the whole transfer.
            running.put(key, connection);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            if (upload) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                // The file name is URL-encoded; for example, "a b.txt" is sent as a+b.txt.
                connection.setRequestProperty("X-File-Name", URLEncoder.encode(file.getName(), "UTF-8"));
                // Streams the body with a declared length instead of buffering it, so copy must
                // write exactly file.length() bytes.
                connection.setFixedLengthStreamingMode(file.length());
                InputStream in = new FileInputStream(file);
                try {
                    OutputStream out = connection.getOutputStream();
                    try {
                        copy(key, in, out, file.length(), listener);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }

            // For an upload this waits for the server's answer after the body is sent; for a
            // download it sends the request.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                response.failWithStatusCode(code);
                // The server's error body, if any, is kept in result for the caller.
                response.setResult(readString(connection.getErrorStream()));
            } else if (upload) {
                response.markSuccess();
                response.setResult(readString(connection.getInputStream()));
                ok = true;
            } else {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = connection.getInputStream();
                try {
                    // FileOutputStream truncates an existing file at filePath, so the download
                    // replaces it.
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // getContentLength is -1 when the server sends no length, which switches
                        // copy to a single final progress call.
                        copy(key, in, out, connection.getContentLength(), listener);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                response.markSuccess();
                response.setResult(filePath);
                ok = true;
            }
        } catch (IOException | RuntimeException e) {
            // The mark is the only way to tell a user cancel from a network failure, since the
            // disconnect surfaces as an ordinary exception.
            if (Boolean.TRUE.equals(cancelled.get(key))) {
                response.failWithError(CANCELLED);
                // isCancelled recognises a cancelled transfer by this status code.
                response.statusCode = CANCELLED_CODE;
            } else {
                LogUtil.e(TAG, (upload ? "upload " : "download ") + url + " failed: " + e);
                response.failWithError(e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
            }
        } finally {
            running.remove(key);
            cancelled.remove(key);
            if (connection != null) {
                connection.disconnect();
            }
            // A download that failed or was cancelled deletes filePath, which includes a partly
            // written file or a file that was there before a non-2xx reply.
            if (!upload && !ok) {
                file.delete();
            }
        }
        return response;
    }

    /**
     * Copies in 16 KB chunks and checks the cancel mark before writing each chunk. It reports
     * progress only when the whole percentage changes. For example, with a total of 40000 bytes
     * the chunks give 16384*100/40000 = 40, then 81, then 100.
     */
    private void copy(String key, InputStream in, OutputStream out, long total, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        long done = 0;
        int lastPercent = -1;
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (Boolean.TRUE.equals(cancelled.get(key))) {
                throw new IOException(CANCELLED);
            }
            out.write(buffer, 0, n);
            done += n;
            if (listener != null && total > 0) {
                // done*100 is computed as a long, so sizes above about 21 MB do not overflow an
                // int.
                int percent = (int) (done * 100 / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    listener.onProgress(percent, total);
                }
            }
        }
        // When the size is unknown, the listener gets a single call at the end with 100 and max
        // -1.
        if (listener != null && total <= 0) {
            listener.onProgress(100, -1);
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it; a null stream, such as a missing error
     * body, gives null.
     */
    private static String readString(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
