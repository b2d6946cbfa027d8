/*
 * Each flag is a static final boolean constant, so javac copies its value into every class that
 * reads it; changing a flag means recompiling those readers, not only this class.
 */
package com.selnotro.atwork.infrastructure.support;

/**
 * Switches of this build that turn whole functions on or off.
 */
public class AtworkConfig {

    public static final boolean ORG_ENABLED = true;

    public static final boolean ENABLE_DISCUSSION_FILE_PUSH = true;

    public static final boolean ENABLE_ACCOUNT_SWITCH = false;

    public static final boolean walletEnabled = true;

    public static final boolean vpnDisabled = false;

    public static final boolean saveToDropboxVisible = true;

    public static final boolean lockPreviewOrientation = false;

    public static final boolean hideSaveToPhone = false;
}
