/*
 * Stand-in for the Amap location SDK's client options
 * (com.amap.api.location.AMapLocationClientOption). Own code written from AmapLocationHelper,
 * which sets a mode, a protocol and several short-named flags and times. The stand-in reports its
 * one location whatever they say, so the setters keep nothing.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving
    }

    public enum AMapLocationProtocol {
        HTTP
    }

    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void a(long value) {
    }

    public void b(long value) {
    }

    public void b(boolean value) {
    }

    public void c(boolean value) {
    }

    public void e(boolean value) {
    }

    public void g(boolean value) {
    }

    public void i(boolean value) {
    }

    public void j(boolean value) {
    }

    public void k(boolean value) {
    }
}
