package com.selnotro.atwork.infrastructure.support;

public class AppConstants {

    /**
     * Name of the app's folder on external storage.
     */
    public static final String ROOT_DIR_NAME = "atwork";

    public static final boolean DISABLE_SAVE_IMAGE = false;

    /**
     * Images above this size (bytes) are shown through the large-image view.
     */
    public static final long LARGE_IMAGE_SIZE = 5L * 1024 * 1024;
}
