package com.selnotro.atwork.infrastructure.model.file;

import java.io.Serializable;

/**
 * A video of the media store; the time stamps are as the media store gives them.
 */
public class VideoFile implements Serializable {

    public int videoId;

    public String videoPath;

    public String videoTitle;

    /**
     * Mime type.
     */
    public String videoType;

    public String thumbnailPath;

    public long size;

    public long takenTimeStamp;

    public long modifyTimeStamp;

    public long addedTimeStamp;
}
