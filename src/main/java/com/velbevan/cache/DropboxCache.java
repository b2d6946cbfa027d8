/*
 * Caches Dropbox file records by mFileId and CloudDiskConfig entries by mSourceId in two
 * independent LRU caches. Each is capped at cacheSize / 10 entries, because every entry counts as
 * one. getInstance returns the shared instance, but the public constructor also allows separate
 * instances, each with its own caches.
 */
package com.velbevan.cache;

import android.support.v4.util.LruCache;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;

import java.util.List;

public class DropboxCache extends BaseCache {

    private static final DropboxCache instance = new DropboxCache();

    private LruCache<String, Dropbox> dropboxes;

    private LruCache<String, CloudDiskConfig> voipItems;

    public DropboxCache() {
        dropboxes = new LruCache<>(cacheSize / 10);

        voipItems = new LruCache<>(cacheSize / 10);
    }

    public static DropboxCache getInstance() {
        return instance;
    }

    public Dropbox getDropbox(String fileId) {
        return dropboxes.get(fileId);
    }

    public void putDropbox(Dropbox dropbox) {
        if (dropbox != null) {
            dropboxes.put(dropbox.mFileId, dropbox);
        }
    }

    /**
     * Null elements are skipped; a null list throws NullPointerException when the loop starts.
     */
    public void putDropboxes(List<Dropbox> dropboxes) {
        for (Dropbox dropbox : dropboxes) {
            if (dropbox != null) {
                putDropbox(dropbox);
            }
        }
    }

    /**
     * Keyed by mSourceId, so a later config with the same source id replaces the earlier one.
     */
    public void putVoipItem(CloudDiskConfig cloudDiskItemConfig){
        if (cloudDiskItemConfig != null) {
            voipItems.put(cloudDiskItemConfig.mSourceId, cloudDiskItemConfig);
        }
    }

    public CloudDiskConfig getVoipItem(String sourceId) {
        return voipItems.get(sourceId);
    }

}
