/*
 * Reads and writes the reader's saved settings and identity values through PrefUtils, one
 * preference key per setting, with most accessors logging the value. The device UUID is also kept
 * in a hidden ".hpay_device_id" file under the pay directory. initDeviceUuid tries the preference
 * first, then the file, and generates a random id only when both are empty, saving it to both
 * places. getUuid reads in the same order but never generates or saves. Night mode and volume
 * paging use PrefUtils' alternate boolean store instead of the main one.
 */
package com.quaberio.yujian.reader.config;

import android.content.Context;
import android.text.TextUtils;

import com.quaberio.yujian.reader.app.PrefUtils;
import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.utils.BrightnessUtil;
import com.quaberio.yujian.reader.utils.DeviceInfo;
import com.quaberio.yujian.reader.utils.FileUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.PathUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class AppPreferences {
    public static void initDeviceUuid() {
        try {
            // A non-empty stored id means setup is already done, so neither the file nor the
            // preference is touched.
            if (!TextUtils.isEmpty(PrefUtils.getString("qr_uuid_key", ""))) {
                return;
            }
            // When the preference is empty, the file is consulted so that an id already there is
            // reused instead of replaced.
            String storedUuid = readDeviceIdFile();
            LogUtils.logError("devTest", "sdcard uuid:" + storedUuid);
            if (TextUtils.isEmpty(storedUuid)) {
                // A random UUID string has 36 characters including four hyphens, so removing them
                // leaves a 32-character hex id.
                String randomUuid = UUID.randomUUID().toString().replaceAll("-", "");
                LogUtils.logError("devTest", "random uuid:" + randomUuid);
                if (!TextUtils.isEmpty(randomUuid)) {
                    setUuid(randomUuid);
                    // Writing to both places means a later run finds the same id even if only one
                    // of them remains.
                    writeDeviceIdFile(randomUuid);
                }
                return;
            }
            // Copies the file's id into the preference so later getUuid calls are answered from
            // preferences.
            setUuid(storedUuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads the device id kept on external storage; returns "" when there is none.
    private static String readDeviceIdFile() {
        // Stays "" when the file is missing, and that empty result tells callers no id is stored.
        String deviceId = "";
        String path = PathUtils.getPayDir() + ".hpay_device_id";
        File file = new File(path);
        if (file.exists()) {
            FileReader fileReader = null;
            BufferedReader bufferedReader = null;
            try {
                fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);
                // Lines are joined with no separator, so a file holding "ab" and "cd" on two lines
                // yields "abcd". If reading fails partway, the lines read before the error are
                // still returned.
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    deviceId = deviceId + readLine;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileReader != null) {
                        fileReader.close();
                    }
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return deviceId;
    }

    private static void writeDeviceIdFile(String uuid) {
        // The pay directory is created first so that FileWriter can create the id file inside it.
        File file = new File(PathUtils.getPayDir());
        if (!file.exists()) {
            file.mkdirs();
        }
        String path = PathUtils.getPayDir() + ".hpay_device_id";
        File idFile = new File(path);
        // Any existing file is deleted so only the new id is left in it.
        if (idFile.exists()) {
            FileUtils.deleteFile(path);
        }
        // The writer is closed by try-with-resources. Errors are only printed, so the preference
        // can hold an id that the file lacks.
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(idFile))) {
            bufferedWriter.write(uuid);
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns file logging on only when storage is mounted and the ".hpaylogtest.debug" marker
     * exists, and off otherwise or when the check throws.
     */
    public static void checkLogFileFlag() {
        try {
            if (PathUtils.isSdCardMounted()) {
                if (new File(PathUtils.getPayDir() + ".hpaylogtest.debug").exists()) {
                    ApiUrls.setLogFile(true);
                    return;
                }
            }
            ApiUrls.setLogFile(false);
        } catch (Exception e) {
            e.printStackTrace();
            ApiUrls.setLogFile(false);
        }
    }

    public static boolean getDeleteBookRes() {
        // Defaults to true when the setting was never saved.
        boolean deleteRes = PrefUtils.getBoolean("pre_key_delete_book_resource", true);
        LogUtils.logError("devTest", "getDeleteBookRes:" + deleteRes);
        return deleteRes;
    }

    public static void setDeleteBookRes(boolean deleteRes) {
        LogUtils.logError("devTest", "setDeleteBookRes:" + deleteRes);
        PrefUtils.putBoolean2("pre_key_delete_book_resource", deleteRes);
    }

    public static int getScreenLight(Context context) {
        // Until a level is saved, the current system brightness is returned, so the first read
        // matches the device setting.
        return PrefUtils.getInt("pre_key_screen_light", BrightnessUtil.getSystemBrightness(context));
    }

    public static void setScreenLight(int light) {
        PrefUtils.putInt2("pre_key_screen_light", light);
    }

    public static boolean isFollowSettingLight() {
        // Defaults to true when never saved.
        return PrefUtils.getBoolean("pre_key_follow_setting_light", true);
    }

    public static void setFollowSettingLight(boolean follow) {
        PrefUtils.putBoolean2("pre_key_follow_setting_light", follow);
    }

    public static void setAutoBuy(boolean autoBuy) {
        PrefUtils.putBoolean2("pre_key_auto_buy", autoBuy);
    }

    public static boolean isAutoBuy() {
        // Defaults to false, while isFirstAutoBuy below defaults to true.
        boolean autoBuy = PrefUtils.getBoolean("pre_key_auto_buy", false);
        LogUtils.logError("devTest", "isAutoBuy:" + autoBuy);
        return autoBuy;
    }

    public static void setFirstAutoBuy(boolean firstAutoBuy) {
        PrefUtils.putBoolean2("pre_key_first_auto_buy", firstAutoBuy);
    }

    public static boolean isFirstAutoBuy() {
        boolean firstAutoBuy = PrefUtils.getBoolean("pre_key_first_auto_buy", true);
        LogUtils.logError("devTest", "isFistAutoBuy:" + firstAutoBuy);
        return firstAutoBuy;
    }

    public static boolean isFirstShowReadHelp() {
        // Defaults to false when never saved.
        boolean showHelp = PrefUtils.getBoolean("pre_key_first_show_read_help", false);
        LogUtils.logError("devTest", "isFistShowHelp:" + showHelp);
        return showHelp;
    }

    public static void setFirstShowReadHelp(boolean showHelp) {
        PrefUtils.putBoolean2("pre_key_first_show_read_help", showHelp);
    }

    public static String getLatitude() {
        // Location values are stored as plain strings and read back as "" until set.
        String latitude = PrefUtils.getString("qr_latitude_key", "");
        LogUtils.logError("devTest", "get Latitude--:" + latitude);
        return latitude;
    }

    public static void setLatitude(String latitude) {
        LogUtils.logError("devTest", "set latitude--:" + latitude);
        PrefUtils.putString2("qr_latitude_key", latitude);
    }

    public static String getLongitude() {
        String longitude = PrefUtils.getString("qr_longitude_key", "");
        LogUtils.logError("devTest", "get longitude--:" + longitude);
        return longitude;
    }

    public static void setLongitude(String longitude) {
        LogUtils.logError("devTest", "set longitude--:" + longitude);
        PrefUtils.putString2("qr_longitude_key", longitude);
    }

    public static String getProvince() {
        String province = PrefUtils.getString("qr_province_key", "");
        LogUtils.logError("devTest", "get province--:" + province);
        return province;
    }

    public static void setProvince(String province) {
        LogUtils.logError("devTest", "set province--:" + province);
        PrefUtils.putString2("qr_province_key", province);
    }

    public static String getCity() {
        String city = PrefUtils.getString("qr_city_key", "");
        LogUtils.logError("devTest", "get city--:" + city);
        return city;
    }

    public static void setCity(String city) {
        LogUtils.logError("devTest", "set city--:" + city);
        PrefUtils.putString2("qr_city_key", city);
    }

    /**
     * Only stored here; no getter in this class reads "qr_provider_key".
     */
    public static void setProvider(String provider) {
        LogUtils.logError("devTest", "set provider--:" + provider);
        PrefUtils.putString2("qr_provider_key", provider);
    }

    public static void setUserInfo(QReaderUserInfo qReaderUserInfo) {
        // A null user object is ignored. Its mUserId shares the key used by setUserId, so
        // whichever call runs last wins.
        if (qReaderUserInfo != null) {
            PrefUtils.putString2("qr_userid_key", qReaderUserInfo.mUserId);
        }
    }

    public static void setUserId(String userId) {
        // Null is ignored, but an empty string is stored and overwrites an earlier id.
        if (userId != null) {
            PrefUtils.putString2("qr_userid_key", userId);
        }
    }

    public static String getUserId() {
        String userId = PrefUtils.getString("qr_userid_key", "");
        LogUtils.logError("devTest", "getUserId--:" + userId);
        return userId;
    }

    public static String getUserSex() {
        String userSex = PrefUtils.getString("qr_user_sex_key", "");
        LogUtils.logError("devTest", "get userSex--:" + userSex);
        return userSex;
    }

    public static void setUserSex(String userSex) {
        LogUtils.logError("devTest", "set userSex--:" + userSex);
        PrefUtils.putString2("qr_user_sex_key", userSex);
    }

    public static String getFindBook() {
        String findBook = PrefUtils.getString("qr_find_book_key", "");
        LogUtils.logError("devTest", "getFindBook--:" + findBook);
        return findBook;
    }

    public static void setFindBook(String findBook) {
        LogUtils.logError("devTest", "set findbook--:" + findBook);
        PrefUtils.putString2("qr_find_book_key", findBook);
    }

    public static boolean isNightMode() {
        // Read from PrefUtils' alternate boolean store, not the main one used by the other flags.
        return PrefUtils.getAltBoolean("hreader_common_night_mode", false);
    }

    public static void setNightMode(boolean nightMode) {
        PrefUtils.putAltBoolean("hreader_common_night_mode", nightMode);
    }

    public static String getUuid() {
        // Unlike initDeviceUuid, this never generates an id or copies the file value into
        // preferences, so it returns "" when both are empty.
        String uuid = PrefUtils.getString("qr_uuid_key", "");
        LogUtils.logError("devTest", "getUUID--1--:" + uuid);
        if (TextUtils.isEmpty(uuid)) {
            uuid = readDeviceIdFile();
            LogUtils.logError("devTest", "getUUID--2--:" + uuid);
        }
        return uuid;
    }

    public static void setUuid(String uuid) {
        LogUtils.logError("devTest", "setUUID--:" + uuid);
        PrefUtils.putString2("qr_uuid_key", uuid);
    }

    public static String getAppChannel(Context context) {
        // The application context is passed, not the caller's context.
        return ResourceUtils.getChannelId(context.getApplicationContext());
    }

    public static String getAppVersionName(Context context) {
        return DeviceInfo.getAppVersionName(context.getApplicationContext());
    }

    public static void setVolumePage(boolean volumePage) {
        LogUtils.logError("devTest", "isVolumePage:" + volumePage);
        PrefUtils.putAltBoolean("hreader_volume_page", volumePage);
    }

    public static boolean isVolumePage() {
        // Defaults to true, so volume-key paging is on until turned off.
        boolean volumePage = PrefUtils.getAltBoolean("hreader_volume_page", true);
        LogUtils.logError("devTest", "isVolumePage:" + volumePage);
        return volumePage;
    }
}
