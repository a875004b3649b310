/*
 * Symmetric text encryption and a keyed hash for request headers. encrypt and decrypt mirror each
 * other through the shared aesKey, so a text is read back only with the same key text; decrypt
 * decodes through EncodingUtils, whose default Base64 mode also accepts wrapped input.
 */
package com.quaberio.yujian.reader.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's reversible encoding: AES/ECB/PKCS5Padding whose 128-bit key is the MD5 of the
 * key text (UTF-8), written as standard Base64 without line breaks. Any key text works, a blank
 * one included. The stub server uses the same scheme to read "x-token" and "x-ext".
 */
public class CryptoUtils {

    public static String encrypt(String text, String key) throws Exception {
        // A fresh Cipher per call, because a Cipher holds state and cannot be shared between
        // threads.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(key));
        byte[] out = cipher.doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(key));
        // Throws when the input is not Base64 or its padding does not check out after decryption.
        return new String(cipher.doFinal(EncodingUtils.decode(text)), "UTF-8");
    }

    /**
     * Keyed fingerprint of a text: lowercase hex MD5 of the key text followed by the text.
     */
    public static String digest(String text, String key) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(key.getBytes("UTF-8"));
        byte[] out = md5.digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : out) {
            // Masking with 0xff makes negative bytes print as two hex digits, e.g. -1 as ff,
            // giving 32 characters in all.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static SecretKeySpec aesKey(String key) throws Exception {
        // MD5 yields 16 bytes, exactly the length of an AES-128 key.
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(raw, "AES");
    }
}
