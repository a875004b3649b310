/*
 * Builds the shared request parameters from stored preferences and app info as one encoded string
 * that the other methods reuse: encryptedParams and encryptedLocation pass such strings through
 * CryptoUtils.encrypt, while applyParams splits the output of buildParams back into a map. Each
 * call reads the preferences afresh, so values stored after login appear in the next request.
 */
package com.quaberio.yujian.reader.utils;

import android.content.Context;
import android.net.Uri;

import com.quaberio.yujian.reader.app.PrefUtils;
import com.quaberio.yujian.reader.config.AppPreferences;

import java.util.Map;

/**
 * Common request parameters. buildParams gives them as "k=v&k=v" with URL-encoded values, the
 * text that senders append their own "&k=v" to and send encrypted in the "x-token" header.
 */
public class ApiParams {

    /**
     * access_key (stored at login), user_id, channel, version (app version name) and device_id.
     */
    public static String buildParams(Context context) {
        // Every value passes through pair, so an '&' or '=' inside a value is percent-encoded and
        // cannot break the later split in applyParams.
        return pair("access_key", PrefUtils.getString("access_key", ""))
                + "&" + pair("user_id", AppPreferences.getUserId())
                + "&" + pair("channel", ResourceUtils.getChannelId(context))
                + "&" + pair("version", DeviceInfo.getAppVersionName(context))
                + "&" + pair("device_id", AppPreferences.getUuid());
    }

    public static String encryptedParams(Context context) throws Exception {
        return CryptoUtils.encrypt(buildParams(context), "");
    }

    /**
     * The stored location as "lat=..&lng=..&province=..&city=..", encrypted; sent as "x-ext".
     */
    public static String encryptedLocation() throws Exception {
        // Null preference values become empty, e.g. with no city stored the text ends in city=.
        String location = pair("lat", AppPreferences.getLatitude())
                + "&" + pair("lng", AppPreferences.getLongitude())
                + "&" + pair("province", AppPreferences.getProvince())
                + "&" + pair("city", AppPreferences.getCity());
        return CryptoUtils.encrypt(location, "");
    }

    /**
     * Adds the common params to a request's own params, keeping any value the caller already set.
     * The entries are the same whether they go into a query string (isGet) or a form body;
     * HttpHelper encodes them for either.
     */
    public static void applyParams(Context context, Map<String, String> params, boolean isGet) {
        // Each piece is key=encodedValue; the limit of 2 splits only at the first '=', and an
        // empty value still yields a second, empty element.
        for (String pair : buildParams(context).split("&")) {
            String[] kv = pair.split("=", 2);
            // The caller's own entry wins; the common params only fill gaps.
            if (!params.containsKey(kv[0])) {
                // Decoding undoes the encoding done in pair, so the map holds raw values and they
                // are not encoded twice when sent.
                params.put(kv[0], Uri.decode(kv[1]));
            }
        }
    }

    private static String pair(String key, String value) {
        // Null becomes empty rather than the text null; Uri.encode leaves only letters, digits and
        // a few unreserved marks unescaped.
        return key + "=" + Uri.encode(value == null ? "" : value);
    }
}
