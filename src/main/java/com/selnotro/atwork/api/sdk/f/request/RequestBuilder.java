/*
 * Collects the settings of one file transfer request (URL, file name, key, tag, progress listener,
 * and async and retry flags) through chained setters. Each setter assigns one public field and
 * returns the same builder. Nothing is validated, and readers take the public fields directly.
 */
package com.selnotro.atwork.api.sdk.f.request;

import com.selnotro.atwork.api.sdk.net.FileTransferClient;

public class RequestBuilder {
    public boolean async;
    public String mFileName;
    public String mUrl;
    public FileTransferClient.ProgressListener listener;
    public String key;
    public String tag;
    public boolean retry;

    /**
     * Returns a fresh builder with every field at its default: strings null and flags false.
     */
    public static RequestBuilder create() {
        return new RequestBuilder();
    }

    public RequestBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder setUrl(String mUrl) {
        this.mUrl = mUrl;
        return this;
    }

    public RequestBuilder setKey(String key) {
        this.key = key;
        return this;
    }

    public RequestBuilder setFileName(String fileName) {
        this.mFileName = fileName;
        return this;
    }

    public RequestBuilder setAsync(boolean async) {
        this.async = async;
        return this;
    }

    public RequestBuilder setListener(FileTransferClient.ProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public RequestBuilder setRetry(boolean retry) {
        this.retry = retry;
        return this;
    }
}
