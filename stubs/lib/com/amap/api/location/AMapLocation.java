/*
 * Stand-in for the Amap location SDK's result (com.amap.api.location.AMapLocation). Own code
 * written from AmapLocationHelper: an android.location.Location (longitude, latitude, accuracy,
 * time) plus the short-named members it calls, which here mean:
 * d() error code (0 = located), e() error text, c() error detail, b() location type,
 * i() provider, j() province, k() city, h() address (province followed by city).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    /** Error code of a client that has no location to report. */
    public static final int ERROR_NO_LOCATION = 12;
    /** Location type of a fix taken from a setting rather than a sensor. */
    public static final int TYPE_FIXED = 1;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "";
    private String province = "";
    private String city = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo == null ? "" : errorInfo;
    }

    public void setProvince(String province) {
        this.province = province == null ? "" : province;
    }

    public void setCity(String city) {
        this.city = city == null ? "" : city;
    }

    /** Error code; 0 means the location is valid. */
    public int d() {
        return errorCode;
    }

    /** Error text. */
    public String e() {
        return errorInfo;
    }

    /** Error detail: the code and the text together. */
    public String c() {
        return errorCode == LOCATION_SUCCESS ? "" : errorCode + " " + errorInfo;
    }

    /** Location type; 0 when there is no location. */
    public int b() {
        return errorCode == LOCATION_SUCCESS ? TYPE_FIXED : 0;
    }

    /** Provider name. */
    public String i() {
        return getProvider();
    }

    public String j() {
        return province;
    }

    public String k() {
        return city;
    }

    /** Address: province followed by city. */
    public String h() {
        return province + city;
    }
}
