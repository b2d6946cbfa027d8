/*
 * A single shared client sends every GET, POST and DELETE through one private request method. That
 * method opens an HttpURLConnection, writes the body for POST, and fills an ApiResponse from the
 * status code. A 2xx body is read from the input stream and any other status's body from the error
 * stream, both decoded as UTF-8 by readString. The instance has no fields, so concurrent calls
 * share no request state.
 */
package com.selnotro.atwork.api.sdk.response;

import com.selnotro.atwork.infrastructure.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Blocking JSON calls over HttpURLConnection; run them off the main thread. Every call returns an
 * ApiResponse: success (any 2xx) with the body in result, an HTTP error (failWithStatusCode) with
 * the error body in result, or an error (failWithError) with the exception message when the
 * request could not be made at all. responseJson is left to the caller.
 */
public class HttpClient {

    private static final String TAG = HttpClient.class.getSimpleName();

    public static final int DEFAULT_CONNECT_TIMEOUT = 15_000;

    public static final int DEFAULT_READ_TIMEOUT = 30_000;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final HttpClient sInstance = new HttpClient();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return sInstance;
    }

    public ApiResponse getHttp(String url) {
        return request("GET", url, null, DEFAULT_READ_TIMEOUT);
    }

    /**
     * A null body sends an empty POST.
     */
    public ApiResponse postHttp(String url, String body) {
        return request("POST", url, body, DEFAULT_READ_TIMEOUT);
    }

    /**
     * Same as postHttp, with the given connect and read timeout in milliseconds.
     */
    public ApiResponse postWithTimeout(String url, String body, int timeoutMillis) {
        return request("POST", url, body, timeoutMillis);
    }

    public ApiResponse deleteHttp(String url) {
        return request("DELETE", url, null, DEFAULT_READ_TIMEOUT);
    }

    private ApiResponse request(String method, String url, String body, int timeoutMillis) {
        ApiResponse response = ApiResponse.create();
        // This check comes before the try, so the catch block can index into url without a null
        // check. An empty url fails without opening a connection.
        if (url == null || url.length() == 0) {
            return response.failWithError("empty url");
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // The connect timeout is capped at 15 000 ms, while the read timeout takes the full
            // value. The default 30 000 gives 15 000 to connect and 30 000 to read;
            // postWithTimeout with 5 000 gives 5 000 to both.
            connection.setConnectTimeout(Math.min(timeoutMillis, DEFAULT_CONNECT_TIMEOUT));
            connection.setReadTimeout(timeoutMillis);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            if ("POST".equals(method)) {
                // A null body becomes zero bytes, so the POST still sends Content-Length 0. The
                // length is fixed before getOutputStream, so the body is streamed instead of
                // buffered.
                byte[] bytes = body == null ? new byte[0] : body.getBytes(UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }

            int code = connection.getResponseCode();
            // Only 200 to 299 count as success. Every other code keeps its error body in result.
            if (code >= 200 && code < 300) {
                response.markSuccess();
                response.statusCode = code;
                response.setResult(readString(connection.getInputStream()));
            } else {
                response.failWithStatusCode(code);
                // getErrorStream can return null, which readString turns into a null result.
                response.setResult(readString(connection.getErrorStream()));
            }
        } catch (IOException | RuntimeException e) {
            // Only the part before '?' is logged, which keeps query parameters such as
            // access_token out of the log.
            LogUtil.e(TAG, method + " " + (url.indexOf('?') < 0 ? url : url.substring(0, url.indexOf('?'))) + " failed: " + e);
            // An exception with no message reports its class name instead.
            response.failWithError(e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * Reads the stream to its end in 8 KB chunks and closes it even when reading fails. A null
     * stream gives null.
     */
    static String readString(InputStream in) throws IOException {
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
            return new String(out.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }
}
