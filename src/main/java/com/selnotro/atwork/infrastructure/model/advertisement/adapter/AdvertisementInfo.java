package com.selnotro.atwork.infrastructure.model.advertisement.adapter;

/**
 * The media part of an advertisement: its type and the media to show.
 */
public class AdvertisementInfo {

    public AdvertisementType mType;

    public String mMediaId;
}
