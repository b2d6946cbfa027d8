package com.selnotro.atwork.infrastructure.newmessage.post.chat;

/**
 * mediaId 和 deliveryId 关联
 */

public interface MediaIdentifiable {
    /**
     * Pairs a message's media id with its delivery id.
     */
    public String getMediaId();
    public String getDeliveryId();
}
