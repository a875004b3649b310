/*
 * Stand-in for the Amap location SDK's listener (com.amap.api.location.AMapLocationListener),
 * which is not served by any public repository. Own code written from AmapLocationHelper.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
