/*
 * Reads the system brightness and overrides it for one window only, by rewriting that window's
 * layout parameters; the global setting is never written.
 */
package com.quaberio.yujian.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness of one activity's window, on the system's 0..255 scale; -1 follows the system
 * setting.
 */
public class BrightnessUtil {

    /** The system brightness setting (0..255); 255 when the system does not report one. */
    public static int getSystemBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /** level 0..255 sets the window's brightness; -1 hands it back to the system setting. */
    public static void setBrightness(Activity activity, int level) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (level < 0) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            // Scales to the window's 0..1 float, e.g. 128 gives about 0.502; levels above 255 are
            // capped at 1.0.
            lp.screenBrightness = Math.min(level, 255) / 255f;
        }
        // The changed attributes have to be set back on the window for the new brightness to take
        // effect.
        activity.getWindow().setAttributes(lp);
    }

    public static void setWindowBrightness(Activity activity, int level) {
        setBrightness(activity, level);
    }
}
