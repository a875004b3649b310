/*
 * Writes info and error messages to the Android log only when the application's debug flag or the
 * ApiUrls file-logging flag is on; otherwise messages are dropped.
 */
package com.quaberio.yujian.reader.utils;

import android.util.Log;

import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.config.ApiUrls;

public class LogUtils {

	public static void logInfo(String tag, String msg) {
		if (QReaderApplication.isLogDebug()) {
		    Log.i(tag, msg);
		} else if (ApiUrls.isLogFile()) {
			Log.i(tag, msg);
		}
	}
	
	public static void logError(String tag, String msg) {
		if (QReaderApplication.isLogDebug()) {
		    Log.e(tag, msg);
		} else if (ApiUrls.isLogFile()) {
			Log.e(tag, msg);
		}
	}
}
