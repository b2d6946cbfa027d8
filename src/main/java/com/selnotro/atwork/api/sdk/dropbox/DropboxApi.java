package com.selnotro.atwork.api.sdk.dropbox;

import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.infrastructure.model.Dropbox;

import java.util.List;

/**
 * Callbacks of the dropbox (file storage) requests.
 */
public class DropboxApi {

    /**
     * Receives the URLs of a file's preview pages (the file transformed for online viewing).
     * errorCode 202401 means the file could not be transformed.
     */
    public interface PreviewCallback extends BaseApiCallback {
        void onSuccess(List<String> urls);
    }

    /**
     * Receives the dropbox entries left after a delete; errorCode 204003 means no right.
     */
    public interface DeleteCallback {
        void onSuccess(List<Dropbox> dropboxList);

        void onError(int errorCode);
    }
}
