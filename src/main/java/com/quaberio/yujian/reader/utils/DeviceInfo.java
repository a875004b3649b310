/*
 * Reads device and package facts through the platform APIs, with getPackageInfo as the shared
 * lookup that turns a missing package into null so each caller picks its own fallback. Display
 * sizes come from the current resources and so follow the present orientation. openQqChat hands a
 * chat URI to whichever installed app handles it.
 */
package com.quaberio.yujian.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Facts about the device and the installed app, and the hand-over to the QQ client.
 */
public class DeviceInfo {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** Screen width in px. */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /** Screen height in px. */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** versionCode of this app, 0 when the package manager does not know it. */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName(), 0);
        // A null info means the lookup failed; versionCode is the integer build number.
        return info == null ? 0 : info.versionCode;
    }

    /** versionName of this app, "" when the package manager does not know it. */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName(), 0);
        // versionName can be null even when the package is found, so both cases give empty.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * MD5 (lower-case hex) of the first signing certificate of the package, the form WeChat
     * registers apps by; "" when the package or its signature is unknown.
     */
    public static String getPackageSignature(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName, PackageManager.GET_SIGNATURES);
        // GET_SIGNATURES asks for the signatures to be filled in; a package without any gives
        // empty instead of failing on index 0.
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        // Only the first certificate counts; lowercasing fixes the case whatever Md5Utils returns.
        return Md5Utils.md5(info.signatures[0].toByteArray()).toLowerCase();
    }

    /**
     * Opens a chat with the QQ number in the QQ client. Throws ActivityNotFoundException when no
     * QQ client is installed.
     */
    public static void openQqChat(Context context, String qq) {
        // The number is appended to the URI as given, without encoding.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        // Starting an activity from a non-Activity context without NEW_TASK throws, so the flag is
        // added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            // flags choose what extra data the returned PackageInfo carries, such as signatures.
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
