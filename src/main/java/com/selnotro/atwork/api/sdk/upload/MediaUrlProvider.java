package com.selnotro.atwork.api.sdk.upload;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.net.model.DownloadType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;

/**
 * Builds the download URL of an uploaded media file for the login user.
 */
public class MediaUrlProvider {

    private static final MediaUrlProvider sInstance = new MediaUrlProvider();

    private MediaUrlProvider() {
    }

    public static MediaUrlProvider getInstance() {
        return sInstance;
    }

    public String getMediaUrl(Context context, String mediaId) {
        return String.format(ApiConfig.getInstance().getMediaDownloadUrl(), mediaId, AccountManager.getInstance().getAccessToken(context));
    }

    /**
     * ORIGINAL asks for the uncompressed original of an image.
     */
    public String getMediaUrl(Context context, String mediaId, DownloadType type) {
        String url = getMediaUrl(context, mediaId);
        return DownloadType.ORIGINAL == type ? url + "&original=true" : url;
    }
}
