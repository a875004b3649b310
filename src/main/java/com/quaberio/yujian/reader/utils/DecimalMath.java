/*
 * Uses BigDecimal so that values stay exact decimals and rounding acts on the digits as written.
 */
package com.quaberio.yujian.reader.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on numbers given as text.
 */
public class DecimalMath {

    /**
     * a * b rounded half up to scale decimals, e.g. ("9.25", "1", 1) gives "9.3". An empty a gives
     * "" so that the caller's default shows.
     */
    public static String multiplyScaled(String a, String b, int scale) {
        if (TextUtils.isEmpty(a)) {
            return "";
        }
        // A non-numeric a, or an empty or non-numeric b, throws NumberFormatException; a null b
        // throws NullPointerException.
        return new BigDecimal(a.trim()).multiply(new BigDecimal(b.trim()))
                .setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
