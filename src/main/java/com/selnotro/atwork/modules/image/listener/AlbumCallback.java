/*
 * Callbacks from the album list: one reports the position of the chosen album, the other delivers
 * the loaded list of media buckets.
 */
package com.selnotro.atwork.modules.image.listener;

import com.selnotro.atwork.infrastructure.model.file.MediaBucket;

import java.util.List;

public interface AlbumCallback {
    /**
     * 选中相册
     */
    void onItemSelected(int position);
    /**
     * 成功加载相册列表
     */
    void onAlbumsLoaded(List<MediaBucket> mediaBucketList);
}
