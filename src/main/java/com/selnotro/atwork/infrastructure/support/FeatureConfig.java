/*
 * Mostly fixed constants, with two values that can change at runtime: the static showSearchInfo,
 * and genderEnabled, which is read through the shared sInstance.
 */
package com.selnotro.atwork.infrastructure.support;

/**
 * What the contact and search screens show.
 */
public class FeatureConfig {

    public static final boolean SHOW_ORG_IN_CONTACT = true;

    public static final boolean SHOW_ORG_IN_SELECT = true;

    public static final boolean SHOW_SERVICE_APP = true;

    /**
     * Not final, so readers see the current value rather than a compiled-in copy.
     */
    public static boolean showSearchInfo = true;

    public static final FeatureConfig sInstance = new FeatureConfig();

    public boolean genderEnabled = true;
}
