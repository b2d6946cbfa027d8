/*
 * Stand-in for the AMap location SDK (com.amap.api.location), whose served builds need AMap's
 * servers: one fix (a platform Location with its address parts) or a failure (error code and
 * info).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** Success. */
    public static final int LOCATION_SUCCESS = 0;
    /** The app holds no location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** No provider of the device could give a fix. */
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String address = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String poiName = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** getErrorInfo */
    public String bh() {
        return errorInfo;
    }

    /** getTime of the fix (ms). */
    public long bf() {
        return getTime();
    }

    public String getAddress() {
        return address;
    }

    /** getCity */
    public String bk() {
        return city;
    }

    /** getDistrict */
    public String bl() {
        return district;
    }

    /** getStreet */
    public String bp() {
        return street;
    }

    /** getPoiName */
    public String bs() {
        return poiName;
    }

    void setError(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    void setAddress(String address, String city, String district, String street, String poiName) {
        this.address = orEmpty(address);
        this.city = orEmpty(city);
        this.district = orEmpty(district);
        this.street = orEmpty(street);
        this.poiName = orEmpty(poiName);
    }

    private static String orEmpty(String value) {
        return null == value ? "" : value;
    }
}
