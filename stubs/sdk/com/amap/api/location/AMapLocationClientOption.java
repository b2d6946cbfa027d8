/*
 * Stand-in for the AMap location SDK (com.amap.api.location, obfuscated names as the app calls
 * them), whose served builds need AMap's servers: the options of a location client.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    /**
     * AMapLocationMode. The stand-in asks the device's GPS and network providers in every mode.
     */
    public enum a_2 {
        Battery_Saving,
        Device_Sensors,
        Hight_Accuracy
    }

    a_2 mode = a_2.Hight_Accuracy;
    boolean needAddress = true;
    boolean onceLocation = false;
    long interval = 2000L;
    boolean mockEnable = false;

    /** setLocationMode */
    public AMapLocationClientOption a(a_2 mode) {
        this.mode = mode;
        return this;
    }

    /** setNeedAddress: fill the address parts of each fix. */
    public AMapLocationClientOption m(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    /** setOnceLocation: stop after the first fix. */
    public AMapLocationClientOption l(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    /** setInterval (ms) between fixes. */
    public AMapLocationClientOption f(long interval) {
        this.interval = interval;
        return this;
    }

    /** setMockEnable: accept fixes of mock providers. */
    public AMapLocationClientOption k(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }
}
