/*
 * Remembers whether a watermark source is watermarked, keyed by mSourceId followed by the name of
 * mType, in an LRU cache of cacheSize / 10 entries.
 */
package com.velbevan.cache;

import android.util.LruCache;

import com.selnotro.atwork.infrastructure.model.Watermark;

public class WatermarkCache extends BaseCache {

    private static final WatermarkCache instance = new WatermarkCache();

    private LruCache<String, Boolean> flags;

    public WatermarkCache() {
        flags = new LruCache<>(cacheSize / 10);
    }

    public static WatermarkCache getInstance() {
        return instance;
    }

    public void putFlag(Watermark watermark, boolean watermarked){
        // A source id "s1" with a type constant named T gives the key "s1T".
        flags.put(watermark.mSourceId + watermark.mType.name(), watermarked);
    }

    public boolean isFlagged(Watermark watermark){
        Boolean flagged = findFlag(watermark);

        // A watermark that was never flagged reads as false; findFlag keeps the null so callers
        // can tell the two apart.
        return flagged == null ? false : flagged;
    }

    public Boolean findFlag(Watermark watermark){
        return flags.get(watermark.mSourceId + watermark.mType.name());
    }
}
