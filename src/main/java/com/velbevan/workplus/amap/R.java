package com.velbevan.workplus.amap;

/**
 * An auto generated class to keep track of resources.
 *
 */
public final class R {
    public static final class string {
        public static final int app_name = 2131297498;
    }
}
