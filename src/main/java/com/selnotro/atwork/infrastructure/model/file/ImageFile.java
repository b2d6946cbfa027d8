package com.selnotro.atwork.infrastructure.model.file;

import java.io.Serializable;

/**
 * An image of the media store, picked (isSelected) for sending; passed between screens as a
 * Serializable. Two images are the same when their paths are.
 */
public class ImageFile implements Serializable {

    public int imageId;

    public String imagePath;

    public String thumbnailPath;

    public String title;

    /**
     * Size in bytes.
     */
    public long size;

    public int width;

    public int height;

    /**
     * When the photo was taken, in milliseconds.
     */
    public long takenTimeStamp;

    public boolean isSelected;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageFile)) {
            return false;
        }
        return null != imagePath && imagePath.equals(((ImageFile) o).imagePath);
    }

    @Override
    public int hashCode() {
        return null == imagePath ? 0 : imagePath.hashCode();
    }
}
