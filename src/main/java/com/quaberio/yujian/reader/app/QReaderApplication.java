/*
 * onCreate fills the static fields once, in order: instance, context, the two preference stores,
 * the debug flag and the database, and last the AppPreferences calls. Other code reads these
 * static fields directly, and they are null until onCreate has run. The three address getters look
 * up their resource string by name on each call, so nothing is cached.
 */
package com.quaberio.yujian.reader.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quaberio.yujian.reader.bean.CheckVersion;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.db.QReaderDatabase;
import com.quaberio.yujian.reader.utils.ResourceUtils;

/**
 * The app's Application: shared context, the two preference stores (see PrefUtils), the database
 * and the server addresses, which come from the app_core resource strings.
 */
public class QReaderApplication extends Application {

    /**
     * Set first in onCreate: ApiUrls and WebUrls read their addresses from it when they load.
     */
    public static QReaderApplication instance;
    public static Context appContext;
    /** Store of PrefUtils' plain ("2") methods. */
    public static SharedPreferences defaultPrefs;
    /** Store of PrefUtils' "Alt" methods. */
    public static SharedPreferences configPrefs;
    public static QReaderDatabase database;
    /** Delay in ms after which a pull-to-refresh indicator is finished (finishRefresh). */
    public static final int REFRESH_FINISH_DELAY = 1000;

    private static boolean logDebug;

    /** Latest version the version check found; null until one is found. */
    public CheckVersion checkVersion;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        appContext = getApplicationContext();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // A private store named qreader_config, kept apart from the default store.
        configPrefs = appContext.getSharedPreferences("qreader_config", Context.MODE_PRIVATE);
        // Read once at start. isLogDebug returns this cached value, not the resource.
        logDebug = getResources().getBoolean(ResourceUtils.getResourceId(appContext, "bool", "app_log_debug"));
        database = new QReaderDatabase(appContext);
        AppPreferences.initDeviceUuid();
        AppPreferences.checkLogFileFlag();
    }

    public static boolean isLogDebug() {
        return logDebug;
    }

    public String getBaseUrl() {
        return getSetting("app_base_url");
    }

    public String getFallbackUrl() {
        return getSetting("app_fallback_url");
    }

    public String getBaseHost() {
        return getSetting("app_base_host");
    }

    private String getSetting(String name) {
        // The string resource is resolved by its name against this Application, so it needs only
        // the Application instance.
        return getString(ResourceUtils.getResourceId(this, "string", name));
    }
}
