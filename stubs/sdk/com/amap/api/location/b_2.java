/*
 * Stand-in for the AMap location SDK (com.amap.api.location, obfuscated names as the app calls
 * them), whose served builds need AMap's servers: AMapLocationListener, told of each fix or
 * failure.
 */
package com.amap.api.location;

public interface b_2 {

    /**
     * onLocationChanged: called on the main thread.
     */
    void a(AMapLocation location);
}
