/*
 * Keeps one shared location client and, on each successful fix, saves the longitude, latitude,
 * provider and province as strings into AppPreferences. getInstance lazily creates the single
 * helper. startLocation builds the client and option on first use, attaches a new callback and
 * calls a() on the client. destroy calls h() and drops both fields so the next startLocation
 * rebuilds them. Outside getInstance there is no locking around these shared fields.
 */
package com.quaberio.yujian.reader.lbs;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.quaberio.yujian.reader.config.AppPreferences;

public class AmapLocationHelper {
    /**
     * volatile makes sure another thread that reads a non-null instance sees a fully constructed
     * object under double-checked locking.
     */
    private static volatile AmapLocationHelper instance = null;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption = null;

    public static AmapLocationHelper getInstance() {
        if (instance == null) {
            synchronized (AmapLocationHelper.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating a helper.
                if (instance == null) {
                    instance = new AmapLocationHelper();
                }
            }
        }
        return instance;
    }

    public void destroy() {
        if (locationClient != null) {
            try {
                locationClient.h();
                // The fields are cleared only if h() returns normally; if it throws, they stay set
                // and the next startLocation reuses the old client.
                locationClient = null;
                clientOption = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startLocation(Context context) {
        if (locationClient == null) {
            // The application context is used so that the long-lived singleton client holds no
            // Activity context.
            locationClient = new AMapLocationClient(context.getApplicationContext());
        }
        if (clientOption == null) {
            clientOption = createClientOption();
        }
        locationClient.setLocationOption(clientOption);
        // Each call attaches a new LocationCallback instance.
        locationClient.setLocationListener(new LocationCallback());
        locationClient.a();
    }


    private AMapLocationClientOption createClientOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        option.g(false);
        option.b(30000L);
        option.a(2000L);
        option.c(true);
        option.b(true);
        option.j(false);
        // This setter is static, so the protocol applies to every option, not just this instance.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        option.k(false);
        option.e(true);
        option.i(true);
        return option;
    }

    private class LocationCallback implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A null result is ignored, and the stored values are left as they were.
            if (null != loc) {
                int errCode = loc.d();
                // Only an error code of zero updates the preferences; any other code leaves the
                // previous stored location in place.
                if (errCode == 0) {
                    loc.b();
                    double longitude = loc.getLongitude();
                    double latitude = loc.getLatitude();
                    loc.getAccuracy();
                    String provider = loc.i();
                    String province = loc.j();
                    loc.getTime();
                    loc.k();
                    loc.h();
                    // String concatenation uses Double.toString, so 116.4 is stored as "116.4".
                    AppPreferences.setLongitude(longitude + "");
                    AppPreferences.setLatitude(latitude + "");
                    AppPreferences.setProvider(provider);
                    AppPreferences.setProvince(province);
                } else {
                    // location failed: error details are read but not used
                    loc.e();
                    loc.c();
                }
            }
        }
    }
}
