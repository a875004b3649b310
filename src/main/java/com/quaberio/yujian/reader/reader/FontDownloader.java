package com.quaberio.yujian.reader.reader;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaberio.yujian.reader.net.HttpHelper;
import com.quaberio.yujian.reader.utils.FileUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.NetworkUtils;
import com.quaberio.yujian.reader.utils.PathUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 阅读器字体包下载
 */
public class FontDownloader {

  /**
   * Holds URLs currently being fetched. An entry is removed when the download finishes, on a null
   * progress report, or when doDownload or the progress report throws. It is read and written from
   * both the caller's thread and the download thread, so it is synchronized.
   */
  private static final Set<String> downloadingUrls = Collections.synchronizedSet(new HashSet<String>());

  /**
   * listeners的key为文件名，下载完成或失败时被remove
   */
  private static final Map<String, DownloadListener> listeners = Collections.synchronizedMap(new HashMap<String, DownloadListener>());

  /**
   * When the download finishes, moves the temp file into the font directory, notifies the
   * listener, and then clears both entries.
   */
  private static class DownloadCallback implements HttpHelper.ProgressListener {

    private String url;
    private String fileName;

    public DownloadCallback(String url, String fileName) {
      this.url = url;
      this.fileName = fileName;
    }

    @Override
    public void onProgress(HttpHelper.DownloadProgress downloadProgress) {
      try {
        if (downloadProgress != null) {
          long total = downloadProgress.getTotalBytes();
          long cur = downloadProgress.getBytesDone();
          boolean finished = downloadProgress.isFinished();
          // For example, 512 of 2048 bytes gives 25. A total of 0 throws ArithmeticException,
          // which the catch below takes as a failed download.
          int progress = (int) (cur * 100 / total);
          // Looked up on each report, so setListener can swap the listener mid-download.
          DownloadListener l = listeners.get(fileName);
          if (l != null) {
            l.onProgress(progress);
          }
          if (finished) {
            String tempPath = PathUtils.getFontTempDir() + fileName;
            // If the download finishes but no temp file exists (the fetch failed), both entries
            // are still removed, so the URL can be fetched again.
            if (FileUtils.isFile(tempPath)) {
              FileUtils.moveFile(tempPath, PathUtils.getFontDir() + fileName, true);
              if (l != null) {
                l.onComplete();
              }
            }
            listeners.remove(fileName);
            downloadingUrls.remove(url);
          }
        } else {
          // A null progress report clears the entries without calling the listener.
          downloadingUrls.remove(url);
          listeners.remove(fileName);
        }
      } catch (Exception e) {
        e.printStackTrace();
        downloadingUrls.remove(url);
        listeners.remove(fileName);
      }
    }
  }

  public interface DownloadListener {
    void onComplete();

    void onProgress(int progress);
  }

  /**
   * 在后台线程中下载字体包,正在下载同一地址时不重复下载
   */
  public static void download(Activity context, final String downloadUrl, final String fileName, final DownloadListener l) {
    if (!NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
      LogUtils.logError("zliang", "网络未连接");
      Toast.makeText(context, "网络未连接", Toast.LENGTH_LONG).show();
      return;
    }
    if (TextUtils.isEmpty(downloadUrl)) {
      LogUtils.logError("zliang", "下载地址为空");
      return;
    }
    if (downloadingUrls.contains(downloadUrl)) {
      Toast.makeText(context, "正在下载中,请稍后", Toast.LENGTH_LONG).show();
      return;
    }
    downloadingUrls.add(downloadUrl);
    // An existing listener for this file name is kept. setListener replaces it unconditionally.
    if (listeners.get(fileName) == null) {
      listeners.put(fileName, l);
    }
    // The network fetch runs on its own thread, so this method returns right away.
    Thread t = new Thread(new Runnable() {

      @Override
      public void run() {
        doDownload(downloadUrl, fileName, l);
      }
    });
    t.setName("downFontStyleThread");
    t.start();
  }

  private static void doDownload(final String downloadUrl, final String fileName, final DownloadListener l) {
    try {
      // 生成下载路径
      String tempPath = PathUtils.getFontTempDir() + fileName;
      // Removes any leftover temp file so the new download starts from an empty file.
      if (FileUtils.isFile(tempPath)) {
        FileUtils.deleteFile(tempPath);
      }
      HttpHelper.downloadToPathWithProgress(tempPath, downloadUrl, new DownloadCallback(downloadUrl, fileName));
    } catch (Exception e) {
      e.printStackTrace();
      try {
        downloadingUrls.remove(downloadUrl);
        listeners.remove(fileName);
      } catch (Exception ex) {
        e.printStackTrace();
      }
    }
  }

  public static void setListener(String fileName, DownloadListener listener) {
    try {
      listeners.put(fileName, listener);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 是否正在请求downloadUrl进行下载
   */
  public static boolean isDownloading(String downloadUrl) {
    return downloadingUrls.contains(downloadUrl);
  }
}
