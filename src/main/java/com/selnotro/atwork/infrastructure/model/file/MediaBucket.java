package com.selnotro.atwork.infrastructure.model.file;

import java.util.List;
import java.util.UUID;

/**
 * 自建的图片媒体相关类
 *
 */
public class MediaBucket {
    /**
     * 该mediaBucket中包含的图片个数
     */
    public int count = 0;

    /**
     * 展示的名字
     */
    public String name;

    /**
     * 唯一标识该bucket的id
     */
    public String identifier = UUID.randomUUID().toString();

    /**
     * 该mediaBucket中包含的图片列表
     */
    public List<ImageFile> images;

}
