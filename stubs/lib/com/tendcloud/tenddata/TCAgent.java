/*
 * Stand-in for com.tendcloud.tenddata.TCAgent, the TalkingData analytics SDK (not served by any
 * registry). Written from this app's calls; holds only the members the app uses. It sends
 * nothing anywhere: each call is written to the Android log under the tag "TCAgent".
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * TalkingData's SDK collects these page and event calls for its analytics service. Here every
 * method only logs its arguments, and the Context is never used.
 */
public class TCAgent {

    private static final String TAG = "TCAgent";

    public static void onPageStart(Context context, String pageName) {
        Log.i(TAG, "onPageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.i(TAG, "onPageEnd " + pageName);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> params) {
        Log.i(TAG, "onEvent " + eventId + " label=" + label + " params=" + params);
    }
}
