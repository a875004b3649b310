/*
 * Finds a bitmap for a path by checking the shared memory cache first, and otherwise decoding a
 * local file or an /assets/ entry and caching what it decodes under that path. loadAsync adds a
 * download step on a miss. If the network is up and no download for the path is in flight, a
 * background thread fetches it through HttpHelper.downloadToPath and decodes the returned local
 * path. The result reaches the callback on the activity's UI thread.
 */
package com.quaberio.yujian.reader.bitmap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.net.HttpHelper;
import com.quaberio.yujian.reader.utils.FileUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.NetworkUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;

public class BitmapLoader {
    /**
     * A plain HashSet: loadAsync adds to it on the caller's thread and removes from it inside
     * runOnUiThread, so calling loadAsync only from the UI thread keeps every access on one
     * thread.
     */
    public static HashSet<String> loadingPaths = new HashSet<String>();

    public interface BitmapCallback {
        void onBitmapLoaded(String path, Bitmap bitmap);
    }

    public static void loadAsync(final Activity activity, final String path,
                                 final String key, final BitmapCallback callback) {
        // This first try can succeed only from memory or from a local or asset path. A remote
        // address is neither a file nor an asset, so load returns null and the download branch
        // runs.
        final Bitmap cache = load(path);
        if (cache != null && !cache.isRecycled()) {
            if (callback != null) callback.onBitmapLoaded(key, cache);
        } else {
            boolean netState = NetworkUtils.isNetworkAvailable(QReaderApplication.appContext);
            boolean isLoading = loadingPaths.contains(path);
            // Both the offline case and a duplicate request report null at once, so a caller
            // cannot tell either apart from a failed decode.
            if (!netState || isLoading) {
                if (callback != null) {
                    callback.onBitmapLoaded(key, null);
                }
            } else {
                loadingPaths.add(path);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread; the bitmap is decoded and cached under the
                        // returned local path, not under the path the caller passed.
                        final String resolvePath = resolvePath(path, key);
                        final Bitmap bitmap = load(resolvePath);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared on the UI thread before the callback runs, so the
                                // callback itself may request the same path again.
                                loadingPaths.remove(path);
                                if (callback != null) callback.onBitmapLoaded(key, bitmap);
                            }
                        });
                    }
                });
                thread.setName("thread_getbitmap");
                thread.start();
            }
        }
    }

    public static void cache(String path, Bitmap bitmap) {
        MemoryBitmapCache.getInstance().putBitmap(path, bitmap);
    }

    public static Bitmap getCached(String path) {
        return MemoryBitmapCache.getInstance().getBitmap(path);
    }

    public static Bitmap load(String path) {
        LogUtils.logError("dalongTest", "getBitmapFromLocal filaPath---:" + path);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap cache = getCached(path);
        if (cache != null && !cache.isRecycled()) {
            return cache;
        }
        Bitmap bitmap = decodeSource(path, null);
        if (bitmap != null && !bitmap.isRecycled()) {
            cache(path, bitmap);
        }
        return bitmap;
    }

    public static String resolvePath(String path, String key) {
        return HttpHelper.downloadToPath(path, key);
    }

    public static final String RES_RAW_PREFIX = "/res/raw/";
    public static final String ASSETS_PREFIX = "/assets/";

    private static Bitmap decodeSource(String path, BitmapFactory.Options opts) {
        InputStream in = null;
        try {
            Bitmap bitmap;
            // For a path that is not an existing file, only one beginning with /assets/ is read.
            // For example, /assets/img/a.png opens img/a.png from the app assets, and any other
            // such path yields null.
            if (TextUtils.isEmpty(path) || !FileUtils.isFile(path)) {
                if (path.startsWith(ASSETS_PREFIX)) {
                    in = QReaderApplication.appContext.getAssets().open(
                            path.substring(ASSETS_PREFIX.length()));
                }
                bitmap = (in != null) ? BitmapFactory.decodeStream(in, null, opts) : null;
            } else {
                bitmap = decodeFile(path, opts);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        InputStream in = null;
        try {
            in = new FileInputStream(pathName);
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Decodes with default options and does not cache the result; a failure gives null.
     */
    public static Bitmap decodeResource(int resId) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(QReaderApplication.appContext.getResources(), resId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
