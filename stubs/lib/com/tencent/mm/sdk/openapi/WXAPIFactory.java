/*
 * Stand-in for the old WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory). Own code
 * written from the app's callers (PayHelper, QReaderJavascript).
 *
 * The handle it makes pays nothing: sendReq only records the request (tests read it through
 * getSentRequests) and no payment answer ever comes back, so every order stays unpaid.
 * isWXAppInstalled answers true so the app's request path runs.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    private static final String TAG = "WXApiStandIn";

    private static final List<PayReq> sentRequests = new ArrayList<PayReq>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new RecordingApi(appId);
    }

    /** For tests: the requests sent so far, oldest first (a copy). */
    public static List<PayReq> getSentRequests() {
        synchronized (sentRequests) {
            return new ArrayList<PayReq>(sentRequests);
        }
    }

    /** For tests: forget the recorded requests. */
    public static void clearSentRequests() {
        synchronized (sentRequests) {
            sentRequests.clear();
        }
    }

    private static class RecordingApi implements IWXAPI {
        private String registeredAppId;

        RecordingApi(String appId) {
            registeredAppId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            // The library's handle checks whether the WeChat app is on the device. This one always
            // answers true, even where WeChat is absent.
            return true;
        }

        @Override
        public boolean registerApp(String appId) {
            if (TextUtils.isEmpty(appId)) {
                return false;
            }
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean sendReq(PayReq req) {
            if (req == null) {
                return false;
            }
            // The library's sendReq hands the request to the WeChat app. Here the request is only
            // added to the shared list, which keeps growing until clearSentRequests.
            synchronized (sentRequests) {
                sentRequests.add(req);
            }
            Log.i(TAG, "recorded pay request " + req.prepayId + " for app " + registeredAppId
                    + "; no payment answer will follow");
            return true;
        }
    }
}
