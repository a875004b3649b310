/*
 * Stand-in for the Umeng social SDK's entry point (com.umeng.socialize.UMShareAPI). Own code
 * written from HReaderSettingAct, which signs out of QQ or WeChat with deleteOauth, and
 * LoginActivity, which signs in with getPlatformInfo.
 *
 * A plain stand-in of a sign-in service: it holds no third-party grant, so revoking one always
 * succeeds, and a sign-in is granted at once with an access_token that it makes for the platform.
 * Each call logs and reports onStart and then onComplete on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.b;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    /** The action code passed to the listener for a revoke. */
    public static final int ACTION_DELETE = 1;
    private static final String TAG = "UMShareStandIn";
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (context != null) {
            b.a(context.getApplicationContext());
        }
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        Log.i(TAG, "deleteOauth " + platform);
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        Log.i(TAG, "getPlatformInfo " + platform);
        final Map<String, String> data = new HashMap<String, String>();
        data.put("access_token", platform.name().toLowerCase(Locale.ROOT) + "-" + UUID.randomUUID());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                // 2: the get-profile action, as Umeng numbers it.
                listener.onComplete(platform, 2, data);
            }
        });
    }
}
