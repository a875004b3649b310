/*
 * Reports whether the app with package WEIXIN_PACKAGE is installed at MIN_VERSION or later. It
 * reads the installed version name from the package manager and compares the leading numbers of
 * its dot-separated parts, in order, with MIN_VERSION.
 */
package com.quaberio.yujian.reader.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Whether the WeChat client can take an H5 payment (weixin://wap/pay?...): it must be installed in
 * version 6.0.2 or later.
 */
public class WeixinChecker {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    /**
     * Compared part by part as numbers, not as text, so 6.0.10 counts as newer than 6.0.2.
     */
    private static final int[] MIN_VERSION = {6, 0, 2};

    public static boolean isWeixinCompatible(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (info.versionName == null) {
            return false;
        }
        // Compares the leading numbers of the version name part by part: 6.0.2.56_r958800 passes,
        // 6.0.1 and 5.4 do not.
        String[] parts = info.versionName.split("\\.");
        for (int i = 0; i < MIN_VERSION.length; i++) {
            // Missing parts count as 0. Example: "6.0" gives 6, 0, 0, and the third part, 0, is
            // below 2, so the result is false.
            int n = i < parts.length ? leadingNumber(parts[i]) : 0;
            if (n != MIN_VERSION[i]) {
                // The first part that differs decides the result; the later parts are not looked
                // at.
                return n > MIN_VERSION[i];
            }
        }
        return true;
    }

    private static int leadingNumber(String part) {
        int n = 0;
        // Stops at the first non-digit, so "2_r9" gives 2. A part that begins with a letter, or is
        // empty, gives 0.
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            n = n * 10 + (part.charAt(i) - '0');
        }
        return n;
    }
}
