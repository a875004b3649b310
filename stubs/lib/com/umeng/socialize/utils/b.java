/*
 * Stand-in for the Umeng social SDK's context holder (com.umeng.socialize.utils.b, an obfuscated
 * name). Own code written from ChapterListAdapter, which loads drawables with b.a() as the
 * Context. It gives the application context that UMShareAPI.get saw, or else the running
 * process's Application (read from android.app.ActivityThread).
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class b {
    private static volatile Context appContext;

    public static void a(Context context) {
        appContext = context;
    }

    public static Context a() {
        if (appContext == null) {
            try {
                appContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appContext;
    }
}
