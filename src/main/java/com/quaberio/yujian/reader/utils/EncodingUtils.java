/*
 * Decodes Base64 text to bytes for CryptoUtils.decrypt; DEFAULT mode skips line breaks, and
 * malformed input throws IllegalArgumentException.
 */
package com.quaberio.yujian.reader.utils;

import android.util.Base64;

/**
 * Text-to-bytes side of the protocol: bodies and tokens travel as standard Base64.
 */
public class EncodingUtils {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
