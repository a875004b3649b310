/*
 * Gathers thin wrappers around Android resource and TextView calls; most public methods have a
 * second name that only forwards. The methods without a Context depend on
 * QReaderApplication.appContext being set before they run, and the colour helpers do bit
 * arithmetic on packed ARGB ints.
 */
package com.quaberio.yujian.reader.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.quaberio.yujian.reader.app.QReaderApplication;

/**
 * Resources looked up by name at run time, plus small text and colour helpers. Methods without a
 * Context argument read through QReaderApplication.appContext.
 */
public class ResourceUtils {

    /**
     * Id of the resource of the given type ("id", "layout", "string", "color", ...) and name in the
     * app's package, or 0 when there is none.
     */
    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier searches by name at run time and returns 0 for no match instead of
        // throwing.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResId(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }

    public static String getString2(int resId) {
        return QReaderApplication.appContext.getResources().getString(resId);
    }

    public static String getResString(int resId) {
        return getString2(resId);
    }

    public static String getStringByName(Context context, String name) {
        // A name with no string resource gives id 0, and getString(0) then throws
        // Resources.NotFoundException.
        return context.getResources().getString(getResourceId(context, "string", name));
    }

    /** Colour value (ARGB) of a colour resource id. */
    public static int getColor2(int resId) {
        return ContextCompat.getColor(QReaderApplication.appContext, resId);
    }

    public static int getColorById(int resId) {
        return getColor2(resId);
    }

    /** A dimension resource (declared in dp) as whole pixels. */
    public static int getDimensionInDp(int resId) {
        // getDimensionPixelSize converts with the screen density and rounds to whole pixels,
        // giving at least 1 for any non-zero size.
        return QReaderApplication.appContext.getResources().getDimensionPixelSize(resId);
    }

    /** Shows the text, or nothing when it is null. */
    public static void setTextOrEmpty(TextView view, CharSequence text) {
        view.setText(text == null ? "" : text);
    }

    public static void setText(TextView view, CharSequence text) {
        setTextOrEmpty(view, text);
    }

    /**
     * Shows prefix + value + suffix. An empty or null value is replaced by defValue first, e.g.
     * ("", "", "分", "9.3") shows 9.3分.
     */
    public static void setComposedText(TextView view, String value, String prefix, String suffix, String defValue) {
        String shown = TextUtils.isEmpty(value) ? defValue : value;
        // A null prefix, suffix or defValue adds nothing, so a null value with a null defValue
        // shows only the affixes.
        view.setText((prefix == null ? "" : prefix) + (shown == null ? "" : shown) + (suffix == null ? "" : suffix));
    }

    public static void setTextWithAffix(TextView view, String value, String prefix, String suffix, String defValue) {
        setComposedText(view, value, prefix, suffix, defValue);
    }

    /** The colour with its alpha replaced by alpha (0..255). */
    public static int withAlpha(int color, int alpha) {
        // The mask keeps RGB and the shifted byte replaces alpha, e.g. (0xFF336699, 0x80) gives
        // 0x80336699; only the low 8 bits of alpha count.
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /**
     * Blends two colours channel by channel (alpha included): ratio 0 gives from, ratio 1 gives
     * to, 0.5 the colour halfway between.
     */
    public static int blendColors(float ratio, int from, int to) {
        int result = 0;
        // Shifts 0, 8, 16 and 24 visit blue, green, red and alpha in turn.
        for (int shift = 0; shift <= 24; shift += 8) {
            // The unsigned shift brings in zeros, so a high alpha byte does not carry the sign
            // into the channel value.
            int a = (from >>> shift) & 0xFF;
            int b = (to >>> shift) & 0xFF;
            // Rounded linear mix, e.g. black 0xFF000000 to white 0xFFFFFFFF at 0.5 gives
            // round(127.5) = 128 per colour channel, 0xFF808080, while alpha stays 255.
            int c = Math.round(a + (b - a) * ratio);
            // Masking keeps each channel to one byte, so a ratio outside 0..1 wraps around rather
            // than clamping.
            result |= (c & 0xFF) << shift;
        }
        return result;
    }

    /** The distribution channel, from the string resource channel_id. */
    public static String getChannelId(Context context) {
        // Goes through getStringByName, so a build without a channel_id string throws.
        return getStringByName(context, "channel_id");
    }
}
