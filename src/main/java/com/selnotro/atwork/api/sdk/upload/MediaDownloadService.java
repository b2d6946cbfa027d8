package com.selnotro.atwork.api.sdk.upload;

import android.content.Context;

import com.selnotro.atwork.api.sdk.net.FileTransferClient;
import com.selnotro.atwork.api.sdk.net.model.DownloadType;
import com.selnotro.atwork.api.sdk.response.ApiResponse;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Blocking download of a media file by its id into a local path; run it off the main thread.
 */
public class MediaDownloadService {

    private static final MediaDownloadService sInstance = new MediaDownloadService();

    private final Set<String> downloading = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private MediaDownloadService() {
    }

    public static MediaDownloadService getInstance() {
        return sInstance;
    }

    public ApiResponse downloadMedia(Context context, String mediaId, String path, DownloadType type) {
        String url = MediaUrlProvider.getInstance().getMediaUrl(context, mediaId, type);
        downloading.add(mediaId);
        try {
            return FileTransferClient.getInstance().downloadFile(mediaId, url, null, path, false);
        } finally {
            downloading.remove(mediaId);
        }
    }

    /**
     * Whether a downloadMedia call for this media id is running.
     */
    public boolean isDownloading(String mediaId) {
        return mediaId != null && downloading.contains(mediaId);
    }
}
