package com.selnotro.atwork.api.sdk.net.model;

/**
 * What a media download fetches: the stored file as uploaded, or the original of an image whose
 * chat copy is compressed.
 */
public enum DownloadType {
    FILE,
    ORIGINAL
}
