/*
 * Computes MD5 digests of strings, byte arrays and files, and converts between byte arrays and
 * lowercase hex strings. The string and byte-array digests go through bytesToHex, while md5Bytes
 * and md5File return the raw 16 bytes.
 */
package com.quaberio.yujian.reader.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String s) {
        // A null string gives "", while the byte-array overload returns null for null input.
        if (s == null) {
            return "";
        }
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        // getBytes uses the platform default charset, so the same non-ASCII text can hash
        // differently where that charset differs.
        digest.update(s.getBytes());
        byte messageDigest[] = digest.digest();
        return bytesToHex(messageDigest);
    }

    public static String md5(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        digest.update(bytes);
        byte messageDigest[] = digest.digest();
        return bytesToHex(messageDigest);
    }

    public static byte[] md5Bytes(String s) {
        if (s == null) {
            return null;
        }
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        digest.update(s.getBytes());
        return digest.digest();
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer hexstr = new StringBuffer();
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            // Each byte becomes two lowercase hex digits of its unsigned value, so 10 gives "0a"
            // and -1 gives "ff"; a 16-byte digest yields 32 characters.
            hex = String.format("%02x", bytes[i]);
            hexstr.append(hex);

        }
        return hexstr.toString();
    }

    public static byte[] md5File(File file) {
        FileInputStream fis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length = -1;
            // Feeds the file in 1024-byte chunks until read returns -1; any failure returns null.
            while ((length = fis.read(buffer)) > -1) {
                md.update(buffer, 0, length);
            }
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static byte[] hexToBytes(String bytesStr) {
        StringBuffer str = new StringBuffer(bytesStr);
        // Expects an even-length hex string; each pair becomes one byte, so "0aff" gives {10, -1}.
        byte [] bb = new byte[str.length()/2];
        for(int i=0;i<str.length();i+=2){
            BigInteger val = new BigInteger(str.substring(i,i+2),16);
            bb[i/2] = val.byteValue();
        }
        return bb;
    }
}
