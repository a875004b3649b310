/*
 * Static wrappers over two SharedPreferences stores held by QReaderApplication. The plain getters
 * and the put methods ending in 2 use defaultPrefs, and the Alt methods use configPrefs. The same
 * key in the two groups therefore names two separate values. Every put commits at once, and both
 * stores must be set up by the application before the first call.
 */
package com.quaberio.yujian.reader.app;

public class PrefUtils {
    
    public static String getString(String key, String defValue) {
        return QReaderApplication.defaultPrefs.getString(key, defValue);
    }

    /**
     * commit blocks the calling thread until the write reaches storage, so calls made from the
     * main thread wait on disk.
     */
    public static void putString2(String key, String value) {
        QReaderApplication.defaultPrefs.edit().putString(key, value).commit();
    }
    
    public static int getInt(String key, int defValue) {
        return QReaderApplication.defaultPrefs.getInt(key, defValue);
    }

    public static void putInt2(String key, int value) {
        QReaderApplication.defaultPrefs.edit().putInt(key, value).commit();
    }

    /**
     * The boxed Long default is unboxed to call getLong, so a null defValue throws a
     * NullPointerException.
     */
    public static Long getLong(String key, Long defValue) {
        return QReaderApplication.defaultPrefs.getLong(key, defValue);
    }

    /**
     * The boxed value is unboxed in the same way, so a null value throws a NullPointerException.
     */
    public static void putLong2(String key, Long value) {
        QReaderApplication.defaultPrefs.edit().putLong(key, value).commit();
    }

    public static float getFloat(String key, float defValue) {
        return QReaderApplication.defaultPrefs.getFloat(key, defValue);
    }

    public static void putFloat2(String key, float value) {
        QReaderApplication.defaultPrefs.edit().putFloat(key, value).commit();
    }
    
    public static boolean getBoolean(String key, boolean defValue) {
        return QReaderApplication.defaultPrefs.getBoolean(key, defValue);
    }

    public static void putBoolean2(String key, boolean value) {
        QReaderApplication.defaultPrefs.edit().putBoolean(key, value).commit();
    }
    
    /**
     * Reads from configPrefs, so this value is separate from what getString stores under the same
     * key.
     */
    public static String getAltString(String key, String defValue) {
        return QReaderApplication.configPrefs.getString(key, defValue);
    }

    public static void putAltString(String key, String value) {
        QReaderApplication.configPrefs.edit().putString(key, value).commit();
    }
    
    public static int getAltInt(String key, int defValue) {
        return QReaderApplication.configPrefs.getInt(key, defValue);
    }

    public static void putAltInt(String key, int value) {
        QReaderApplication.configPrefs.edit().putInt(key, value).commit();
    }

    public static long getAltLong(String key, long defValue) {
        return QReaderApplication.configPrefs.getLong(key, defValue);
    }

    public static void putAltLong(String key, long value) {
        QReaderApplication.configPrefs.edit().putLong(key, value).commit();
    }

    public static float getAltFloat(String key, float defValue) {
        return QReaderApplication.configPrefs.getFloat(key, defValue);
    }

    public static void putAltFloat(String key, float value) {
        QReaderApplication.configPrefs.edit().putFloat(key, value).commit();
    }
    
    public static boolean getAltBoolean(String key, boolean defValue) {
        return QReaderApplication.configPrefs.getBoolean(key, defValue);
    }

    public static void putAltBoolean(String key, boolean value) {
        QReaderApplication.configPrefs.edit().putBoolean(key, value).commit();
    }
}
