/*
 * Stateless static helpers: a group of same-signature aliases that all forward to one call setting
 * an activity's pending transition, plus canvas clearing, the footer clock, progress text and the
 * app's version code. A transition call has to come right after startActivity or finish for its
 * animations to apply to that change.
 */
package com.quaberio.yujian.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Activity transition helpers (enter and exit animation ids; 0 means none), plus the few small
 * helpers the reader screens share.
 */
public class AnimUtils {

    /** Plays the given animations for the activity's next start or finish. */
    public static void overrideTransition(Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Alias of overrideTransition; the following aliases forward the same arguments the same way
     * under other names.
     */
    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        overrideTransition(activity, enterAnim, exitAnim);
    }

    public static void overrideActivityAnim(Activity activity, int enterAnim, int exitAnim) {
        overrideTransition(activity, enterAnim, exitAnim);
    }

    public static void setActivityAnim(Activity activity, int enterAnim, int exitAnim) {
        overrideTransition(activity, enterAnim, exitAnim);
    }

    public static void setActivityTransition(Activity activity, int enterAnim, int exitAnim) {
        overrideTransition(activity, enterAnim, exitAnim);
    }

    public static void setAnim(Activity activity, int enterAnim, int exitAnim) {
        overrideTransition(activity, enterAnim, exitAnim);
    }

    /** Erases the whole canvas to transparent. */
    public static void clearCanvas(Canvas canvas) {
        // CLEAR mode zeroes every pixel, alpha included, whatever colour is passed.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /** Clock time for the reader footer, e.g. 09:05. */
    public static String getCurrentTime() {
        // A new formatter per call because SimpleDateFormat is not thread-safe; HH gives a 24-hour
        // clock.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /** A fraction 0..1 as a percentage with two decimals, e.g. 0.1234 gives 12.34%. */
    public static String formatProgress(float progress) {
        // Locale.US keeps a dot as the decimal separator whatever the device language; %% prints a
        // literal percent sign, so 0.5 gives 50.00%.
        return String.format(Locale.US, "%.2f%%", progress * 100);
    }

    /** versionCode of the installed app, 0 when the package manager does not know it. */
    public static int getVersionCode(Context context) {
        try {
            // The app's own package is looked up with no extra flags (0); versionCode is the
            // integer build number.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
