/*
 * Classifies the device's current connection as one of the NET_ codes by querying
 * ConnectivityManager, and derives availability and mobile-data checks from that code.
 * getNetworkType prefers the active network. For a connected mobile network it matches the
 * lowercased extra info against a fixed list of names. It falls back to NET_CMNET for empty or
 * unknown names and for connected types other than Wi-Fi and mobile.
 */
package com.quaberio.yujian.reader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class NetworkUtils {
    /**
     * NET_NONE means getNetworkType found no connected network it classifies.
     */
    public static final int NET_NONE = -1;
    public static final int NET_CMWAP = 0;
    public static final int NET_CMNET = 1;

    public static final int NET_UNIWAP = 2;
    public static final int NET_UNINET = 3;

    public static final int NET_CTWAP = 4;
    public static final int NET_CTNET = 5;

    public static final int NET_WIFI = 6;

    public static final int NET_3GWAP = 7;
    public static final int NET_3GNET = 8;

    public static final int NET_CODE_9 = 9;
    public static final int NET_CODE_10 = 10;

    public static final int NET_MODE_NONE = -1;
    public static final int NET_MODE_0 = 0;
    public static final int NET_MODE_1 = 1;
    public static final int NET_MODE_2 = 2;

    public static int getNetworkType(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = null;
        try {
            // Any exception from this query is treated as having no network.
            ni = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return NET_NONE;
        }
        if (ni == null) {
            return NET_NONE;
        }
        // Only a CONNECTED active network is classified here; one that is connecting or
        // disconnected falls through to the scan below.
        if (ni.getState() == NetworkInfo.State.CONNECTED) { // CONNECTED
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                return NET_WIFI;
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = ni.getExtraInfo();
                if (TextUtils.isEmpty(extraInfo))
                    return NET_CMNET;
                final String lowerInfo = extraInfo.toLowerCase();
                if (lowerInfo.equals("cmwap")) {
                    return NET_CMWAP;
                } else if (lowerInfo.equals("cmnet")) {
                    return NET_CMNET;
                } else if (lowerInfo.equals("3gwap")) {
                    return NET_3GWAP;
                } else if (lowerInfo.equals("3gnet")) {
                    return NET_3GNET;
                } else if (lowerInfo.equals("uniwap")) {
                    return NET_UNIWAP;
                } else if (lowerInfo.equals("uninet")) {
                    return NET_UNINET;
                } else if (lowerInfo.equals("ctwap")) {
                    return NET_CTWAP;
                } else if (lowerInfo.equals("ctnet") || lowerInfo.equals("#777")) {
                    // "#777" is matched together with "ctnet" and gives the same code.
                    return NET_CTNET;
                }

                return NET_CMNET;
            }
            return NET_CMNET;
        }
        // This scan considers only mobile networks and classifies the first connected one with the
        // same name table. If none is connected, it returns NET_NONE even when some other network
        // is up.
        NetworkInfo[] nis = cm.getAllNetworkInfo();
        if (nis == null) {
            return NET_NONE;
        }
        for (int i = 0, size = nis.length; i < size; i++) {
            if (nis[i].getState() == NetworkInfo.State.CONNECTED && nis[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = nis[i].getExtraInfo();
                if (TextUtils.isEmpty(extraInfo))
                    return NET_CMNET;
                final String lowerInfo = extraInfo.toLowerCase();
                if (lowerInfo.equals("cmwap")) {
                    return NET_CMWAP;
                } else if (lowerInfo.equals("cmnet")) {
                    return NET_CMNET;
                } else if (lowerInfo.equals("3gwap")) {
                    return NET_3GWAP;
                } else if (lowerInfo.equals("3gnet")) {
                    return NET_3GNET;
                } else if (lowerInfo.equals("uniwap")) {
                    return NET_UNIWAP;
                } else if (lowerInfo.equals("uninet")) {
                    return NET_UNINET;
                } else if (lowerInfo.equals("ctwap")) {
                    return NET_CTWAP;
                } else if (lowerInfo.equals("ctnet") || lowerInfo.equals("#777")) {
                    return NET_CTNET;
                }

                return NET_CMNET;
            }
        }
        return NET_NONE;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        int type = getNetworkType(ctx);
        // True for every code except NET_NONE, including the NET_CMNET fallback.
        if (type != NET_NONE) {
            return true;
        }
        return false;
    }

    public static boolean isMobileNetwork(Context ctx) {
        int type = NetworkUtils.getNetworkType(ctx);
        // True for NET_CMWAP, NET_CMNET, NET_3GWAP, NET_3GNET and codes 9 and 10. Wi-Fi,
        // NET_UNIWAP, NET_UNINET, NET_CTWAP and NET_CTNET return false. Because NET_CMNET is also
        // the fallback, a connected network of a type other than Wi-Fi or mobile counts as mobile
        // here.
        if (type == NetworkUtils.NET_CMWAP || type == NetworkUtils.NET_CMNET || type == NetworkUtils.NET_3GWAP || type == NetworkUtils.NET_3GNET || type == NetworkUtils.NET_CODE_9
                || type == NetworkUtils.NET_CODE_10) {
            return true;
        }
        return false;
    }
}
