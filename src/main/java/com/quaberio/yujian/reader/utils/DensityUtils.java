/*
 * Converts between screen pixels and density-independent units using round-half-up arithmetic, and
 * reads named dimension resources as whole pixel counts. The conversion methods take a Context
 * from the caller and read its display density on every call. The resource getters instead use the
 * static QReaderApplication.appContext, which must be non-null before any of them runs, or the
 * call fails with a NullPointerException. Nothing is cached and the class keeps no state, so every
 * method can be called from anywhere in any order.
 */
package com.quaberio.yujian.reader.utils;

import android.content.Context;

import com.quaberio.yujian.reader.app.QReaderApplication;

/**
 * Holds only static methods and is never instantiated by its own code; callers use the class name
 * directly.
 */
public class DensityUtils {
    /**
     * Convert Pixel to Density independent Pixels.
     */
    public static int pxToDip(Context context, float px) {
        // DisplayMetrics.density is the factor from dp to px, where 1.0 is the 160 dpi baseline,
        // so dividing by it goes from pixels back to dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results half up, for example 25 px at
        // density 2.0 gives 12.5 + 0.5 = 13. For negative input the cast truncates toward zero, so
        // -3 px at density 2.0 gives -1.5 + 0.5 = -1 rather than -2.
        return (int) (px / scale + 0.5f);
    }

    /**
     * Convert Density independent Pixels to Pixels-px
     */
    public static int dipToPx(Context context, float dip) {
        // Reads the density again instead of sharing it with pxToDip, so a Context with overridden
        // display metrics converts by its own scale.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Worked example: 7 dip at density 1.5 gives 10.5 + 0.5 = 11 px. A round trip is not
        // always exact, because pxToDip(11) at 1.5 gives 7.33 + 0.5, which truncates back to 7
        // only through rounding.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Convert Pixel to Scale Independent Pixels, using the display density.
     */
    public static int pxToSp(Context context, float px) {
        // Because it divides by density and not by DisplayMetrics.scaledDensity, the result equals
        // pxToDip for the same input and ignores the user's font size setting.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Looks up the resource by name at run time, so renaming or removing the dimen entry does not
     * break the build; the failure only appears when this method is called.
     */
    public static int getDip07() {
        // The resource name is resolved on every call with no caching here, so hot drawing code
        // may want to keep the result in a field.
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_07dip");
        // Resources.getDimension already scales by the current display metrics and returns pixels
        // as a float; the int cast then truncates, unlike getDimensionPixelSize, which rounds. For
        // example, 10.8 becomes 10. An id that names no dimension makes getDimension throw
        // Resources.NotFoundException.
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getDip12() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_12dip");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getDip14() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_14dip");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getDip20() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_20dip");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getDip30() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_30dip");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getDip32() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_32dip");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getDip34() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_34dip");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }

    /**
     * Same name lookup and truncating cast as the other getters, so 40 times density 1.5 gives
     * exactly 60, while fractional densities can lose up to one pixel.
     */
    public static int getDip40() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_40dip");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getDip50() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_50dip");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    /**
     * Distance from the right edge at which the reader's page counter starts.
     */
    public static int getRightMargin() {
        // The value comes from the dimen resource, not from a constant, so per-configuration
        // resource folders can give each screen class its own margin.
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_right_margin");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }





    /**
     * The sp getters share the dip getters' code path; only the resource name differs, so any unit
     * change must be made in the resource files, not here.
     */
    public static int getSp01() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_01sp");
        // If the resource is declared in sp, getDimension scales it by the font-scale-aware
        // density, so unlike pxToSp the result follows the user's text size setting. Truncation
        // can still drop a fraction, for example 13.65 becomes 13.
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }

    public static int getSp02() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_02sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp03() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_03sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp04() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_04sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp05() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_05sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp06() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_06sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp07() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_07sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp08() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_08sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp09() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_09sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp10() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_10sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp11() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_11sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp12() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_12sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp13() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_13sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp14() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_14sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp15() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_15sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp16() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_16sp");
        // Keeping one method per size means each new text size needs both a dimen entry and a
        // getter whose resource name matches exactly.
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp17() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_17sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp18() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_18sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp19() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_19sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp20() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_20sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp21() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_21sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp22() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_22sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp23() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_23sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp24() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_24sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp25() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_25sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp26() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_26sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }


    /**
     * The value in the name only matches the real size if the resource file keeps it that way; the
     * code never checks the number in the name.
     */
    public static int getSp30() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_30sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp32() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_32sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp33() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_33sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp34() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_34sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp36() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_36sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp38() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_38sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }


    public static int getSp40() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_40sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    public static int getSp50() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_50sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }
    /**
     * Like every getter here, a missing resource or an unset application context only fails at the
     * moment this method is called.
     */
    public static int getSp54() {
        int id = ResourceUtils.getResourceId(QReaderApplication.appContext, "dimen", "dimen_54sp");
        return (int) QReaderApplication.appContext.getResources().getDimension(id);
    }

    /**
     * Generic form of the pxToDip rounding for any two floats, for example 7 / 2 gives 3.5 + 0.5 =
     * 4, while -7 / 2 gives -3.5 + 0.5 = -3 because the cast truncates toward zero.
     */
    public static int divideRounded(float dividend, float divisor) {
        // Float division by zero does not throw. A positive dividend over zero gives Infinity,
        // which the cast clamps to Integer.MAX_VALUE, and zero over zero gives NaN, which casts to
        // 0.
        return (int) (dividend / divisor + 0.5f);
    }

    /**
     * Generic form of the dipToPx rounding, for example 7 times 1.5 gives 10.5 + 0.5 = 11.
     */
    public static int multiplyRounded(float value, float factor) {
        // Products beyond the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE under the
        // cast instead of wrapping around, and the rounding stays half up only for non-negative
        // results.
        return (int) (value * factor + 0.5f);
    }
}
