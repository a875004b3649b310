/*
 * Stand-in for the Umeng social SDK's entry point (com.umeng.socialize.UMShareAPI). Own code
 * written from HReaderSettingAct, which signs out of QQ or WeChat with deleteOauth.
 *
 * A plain stand-in: it holds no third-party grant, so revoking one always succeeds. deleteOauth
 * logs and reports onStart and then onComplete (with an empty data map) on the main thread.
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
}
