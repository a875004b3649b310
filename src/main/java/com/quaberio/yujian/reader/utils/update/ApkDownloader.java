/*
 * Downloads and installs a new APK. startUpdate first checks for a finished file, a running
 * download and the network. It then shows a progress dialog on the calling activity and downloads
 * on a worker thread into a temp file. The worker moves the file into the package directory and
 * posts back to the main thread to close the dialog and install or report failure. The static
 * fields are shared by that worker, the UI thread and release(), which clears the dialog and the
 * activity.
 */
package com.quaberio.yujian.reader.utils.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.bean.Version;
import com.quaberio.yujian.reader.net.HttpHelper;
import com.quaberio.yujian.reader.utils.FileUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.NetworkUtils;
import com.quaberio.yujian.reader.utils.PathUtils;

import java.io.File;

/**
 * 新版本下载: fetches the APK that a Version names (Version.getDownloadUrl) into the update temp
 * directory, moves it into the update package directory and hands it to the system installer.
 * One download at a time; a build already downloaded is installed without fetching it again.
 * The progress dialog belongs to the activity that started the download; release() drops it (the
 * download goes on and still opens the installer, through the application context).
 */
public class ApkDownloader {
    private static final String APK_MIME = "application/vnd.android.package-archive";
    /** Authority of the FileProvider (declared in the manifest) that shares the APK on API 24+. */
    private static final String PROVIDER_SUFFIX = ".fileprovider";

    /**
     * Written by the worker thread and read on the UI thread in startUpdate; volatile makes the
     * worker's reset visible there.
     */
    private static volatile boolean downloading = false;
    /**
     * Used only to post progress updates; release() sets it to null, after which updates are
     * dropped.
     */
    private static Activity activity;
    private static ProgressDialog progressDialog;

    public static void startUpdate(Version version, Activity from) {
        if (version == null || TextUtils.isEmpty(version.downloadUrl)) {
            LogUtils.logError("update", "no download address");
            return;
        }
        // Named by the build number, so one build is downloaded once. Example: build 42 gives
        // update_42.apk in the update package directory.
        final String apkPath = PathUtils.getUpdatePackageDir() + "update_" + version.build + ".apk";
        // A file found here only ever arrives by the move below, so it is taken as a complete
        // download and installed at once.
        if (FileUtils.isFile(apkPath)) {
            install(apkPath);
            return;
        }
        if (downloading) {
            Toast.makeText(from, "正在下载中,请稍后", Toast.LENGTH_LONG).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(from.getApplicationContext())) {
            Toast.makeText(from, "网络未连接", Toast.LENGTH_LONG).show();
            return;
        }
        // Set on the UI thread before the worker starts, so a second tap during the download gets
        // the toast above.
        downloading = true;
        activity = from;
        showProgress(from);

        final String url = version.getDownloadUrl();
        // The download lands in a separate temp directory, so a half-written file never sits at
        // apkPath where the check above would install it.
        final String tempPath = PathUtils.getUpdateTempDir() + "update_" + version.build + ".apk";
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.createDirectory(PathUtils.getUpdateTempDir());
                // Removes a leftover of an earlier failed download so this one starts empty.
                FileUtils.deleteFile(tempPath);
                LogUtils.logError("update", "download " + url);
                String saved = HttpHelper.downloadToPathWithProgress(tempPath, url, new HttpHelper.ProgressListener() {
                    @Override
                    public void onProgress(HttpHelper.DownloadProgress dp) {
                        if (dp != null && dp.getTotalBytes() > 0) {
                            // Multiplies before dividing so small downloads don't round to 0; for
                            // example, 512 of 2048 bytes gives 25. Events with an unknown total (0
                            // or less) are skipped.
                            updateProgress((int) (dp.getBytesDone() * 100 / dp.getTotalBytes()));
                        }
                    }
                });
                // Moved only when the helper returned a path and the file exists; otherwise the
                // temp file stays until the next attempt deletes it.
                if (saved != null && FileUtils.isFile(tempPath)) {
                    FileUtils.moveFile(tempPath, apkPath, true);
                }
                // Success is judged by the final path, so a failed move also counts as a failed
                // download.
                final boolean ok = FileUtils.isFile(apkPath);
                // Cleared before the main-thread post, so a new download can start even while the
                // result is still on its way.
                downloading = false;
                // The dialog, the toast and the installer must be handled on the main thread, and
                // the worker has no looper of its own.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        if (ok) {
                            install(apkPath);
                        } else {
                            // The application context is used because the starting activity may
                            // already be gone.
                            Toast.makeText(QReaderApplication.appContext, "新版本下载失败,请稍后重试", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        t.setName("apkDownloadThread");
        t.start();
    }

    /**
     * Called when the home screen goes away: closes the progress dialog and lets go of the
     * activity. A running download is not stopped.
     */
    public static void release() {
        // The worker goes on, and its final post still installs through the application context.
        dismissProgress();
        activity = null;
    }

    private static void showProgress(Activity from) {
        try {
            // Showing a dialog on a finishing activity throws; the catch leaves progressDialog
            // null, so the download runs without a dialog.
            progressDialog = new ProgressDialog(from);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("正在下载新版本");
            progressDialog.setMax(100);
            // Cancelling only hides the dialog; the download goes on.
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog = null;
        }
    }

    private static void updateProgress(final int percent) {
        // Copied to a local first because release() on the UI thread may set the field to null
        // between the check and the call.
        final Activity a = activity;
        if (a == null) {
            return;
        }
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread, since the dialog may have been dismissed after this
                // update was posted.
                if (progressDialog != null) {
                    progressDialog.setProgress(percent);
                }
            }
        });
    }

    private static void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set to null even when dismiss throws, so a later update or dismiss never uses the old
        // dialog.
        progressDialog = null;
    }

    private static void install(String apkPath) {
        Context context = QReaderApplication.appContext;
        try {
            File apk = new File(apkPath);
            Uri uri;
            // From API 24 a file: URI passed to another app throws FileUriExposedException, so the
            // file is shared through the FileProvider with a content: URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + PROVIDER_SUFFIX, apk);
            } else {
                uri = Uri.fromFile(apk);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, APK_MIME);
            // NEW_TASK is needed to start an activity from the application context; the read grant
            // lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "无法打开安装程序", Toast.LENGTH_LONG).show();
        }
    }
}
