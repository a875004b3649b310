/*
 * Keeps the screen bright while reading by holding a PowerManager wake lock that is created once
 * in the constructor and acquired or released through setKeepScreenOn.
 */
package com.quaberio.yujian.reader.reader;

import android.content.Context;
import android.os.PowerManager;

/**
 * <p>Summary:阅读器屏幕防熄屏</p>
 */

public class ScreenWakeLock {

  private static final String TAG = "HReaderScreanKeepOn";
  private PowerManager.WakeLock wakeLock = null;

  /**
   * 构造函数注册获取WakeLock
   */
  public ScreenWakeLock(Context context) {
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // ON_AFTER_RELEASE makes the screen stay on a little longer after the lock is released.
    wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
  }

  /**
   * <p>Summary:设置是否WakeLock,以保持屏幕常亮</p>
   * @param keepOn true，设置WakeLock后保持屏幕常亮；false不设置WakeLock不保持屏幕常亮
   */
  public void setKeepScreenOn(boolean keepOn) {
    try {
      // Wake locks count acquires by default, so each true needs a matching false; an exception
      // here, such as releasing a lock that is not held, is caught and printed.
      if (keepOn) {
        wakeLock.acquire();
      } else if (wakeLock != null) {
        wakeLock.release();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
