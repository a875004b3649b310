/*
 * Stand-in for the Amap location SDK's client (com.amap.api.location.AMapLocationClient). Own
 * code written from AmapLocationHelper: a() starts locating, h() destroys the client.
 *
 * It senses nothing. a() reports one location to the listener on the main thread, taken from
 * (first) a location a test gave with setLocationForTest, else the system property
 * "amap.location" in the form "longitude,latitude[,province[,city]]" (e.g. "116.39,39.91,北京市").
 * Without either it reports error code 12 (no location).
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class AMapLocationClient {
    public static final String LOCATION_PROPERTY = "amap.location";
    private static final String TAG = "AMapStandIn";
    private static final String PROVIDER = "setting";

    private static volatile AMapLocation testLocation;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option;
    private AMapLocationListener listener;
    private boolean destroyed;

    /** The stand-in reads no device state, so the context is not kept. */
    public AMapLocationClient(Context context) {
    }

    /** For tests: the location every client reports (null goes back to the system property). */
    public static void setLocationForTest(AMapLocation location) {
        testLocation = location;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Starts locating: the one location is delivered once, on the main thread. */
    public void a() {
        final AMapLocation location = currentLocation();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AMapLocationListener l = listener;
                if (!destroyed && l != null) {
                    l.onLocationChanged(location);
                }
            }
        });
    }

    /** Destroys the client: nothing more is reported. */
    public void h() {
        destroyed = true;
        listener = null;
        option = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private AMapLocation currentLocation() {
        if (testLocation != null) {
            return testLocation;
        }
        String setting = System.getProperty(LOCATION_PROPERTY);
        AMapLocation location = new AMapLocation(PROVIDER);
        if (TextUtils.isEmpty(setting)) {
            location.setErrorCode(AMapLocation.ERROR_NO_LOCATION);
            location.setErrorInfo("no location set (" + LOCATION_PROPERTY + ")");
            return location;
        }
        String[] parts = setting.split(",");
        try {
            location.setLongitude(Double.parseDouble(parts[0].trim()));
            location.setLatitude(Double.parseDouble(parts[1].trim()));
        } catch (Exception e) {
            Log.w(TAG, "bad " + LOCATION_PROPERTY + ": " + setting);
            location.setErrorCode(AMapLocation.ERROR_NO_LOCATION);
            location.setErrorInfo("bad location setting: " + setting);
            return location;
        }
        if (parts.length > 2) {
            location.setProvince(parts[2].trim());
        }
        if (parts.length > 3) {
            location.setCity(parts[3].trim());
        }
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
