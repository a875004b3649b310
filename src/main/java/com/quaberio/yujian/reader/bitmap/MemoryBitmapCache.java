/*
 * Keeps decoded bitmaps in memory in two tiers, shared by the whole process through one lazily
 * built instance. The first tier is an LruCache bounded by total bitmap bytes, and the second is a
 * synchronized weak map that receives each bitmap leaving the LRU. Lookups try the LRU and then
 * the weak map, inserts are skipped when either tier already has the key, and removal and clearing
 * empty both tiers.
 */
package com.quaberio.yujian.reader.bitmap;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.utils.DeviceInfo;
import com.quaberio.yujian.reader.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 类描述: 内存图片缓存管理类
 */
public class MemoryBitmapCache implements BitmapCache<Bitmap> {
    private static final int KILOBYTE = 1024;
    private static final int MEGABYTE = 1024 * 1024;
    private static final int DEFAULT_CACHE_SIZE = MEGABYTE * 16;
    private LruCache<String, Bitmap> lruCache = null;

    private int cacheSize = 0;
    private static MemoryBitmapCache instance = null;

    @Override
    public void put(String key, Bitmap data) {
        putBitmap(key, data);
    }

    @Override
    public Bitmap get(String key) {
        return getBitmap(key);
    }

    // LruCache calls entryRemoved on whichever thread puts, so a worker's put and the UI thread's
    // get both reach this map.
    private Map<String, WeakReference<Bitmap>> weakCache =
            Collections.synchronizedMap(new WeakHashMap<String, WeakReference<Bitmap>>());

    private static final int INITIAL_SCALE = 1;

    /**
     * 私有化构造方法
     */
    private MemoryBitmapCache() {
        initCache();
    }

    /**
     * Builds the instance on first use; the second null check inside the lock stops two threads
     * that both saw null from creating two caches.
     */
    public static MemoryBitmapCache getInstance() {
        if (instance == null) {
            synchronized (MemoryBitmapCache.class) {
                if (instance == null) instance = new MemoryBitmapCache();
            }
        }
        return instance;
    }

    /**
     * 初始化内存缓存
     */
    private void initCache() {
        if (DeviceInfo.getSdkVersion() > Build.VERSION_CODES.DONUT) {
            ActivityManager activityManager =
                    (ActivityManager) QReaderApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);

            int memClass = activityManager.getMemoryClass();
            LogUtils.logError("dalongTest", "内存缓存分配空间MB:" + memClass);
            // Example: a memory class of 64 gives 67108864 bytes, and the LRU limit becomes
            // (67108864 / 5) * 3 = 40265316 bytes, because sizeOf counts bytes.
            cacheSize = memClass * MEGABYTE;
            LogUtils.logError("dalongTest", "内存缓存分配空间B-:" + cacheSize);
        } else {
            // Fallback of 16 MB, which gives an LRU limit of (16777216 / 5) * 3 = 10066329 bytes.
            cacheSize = DEFAULT_CACHE_SIZE;
        }
        //创建内存缓存LruCache
        createLruCache((cacheSize / 5) * 3);
    }

    /**
     * 创建内存缓存对象
     */
    private void createLruCache(final int cacheSize) {
        lruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                onEntryRemoved(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Returns bytes, so the limit is a byte budget. LruCache calls this again on
                // removal and expects the same value it got at insertion.
                return sizeOfBitmap(key, value);

            }

            protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // A null or recycled bitmap is not moved to the weak map, since it leaves nothing
                // usable to return later.
                if (oldValue != null && !oldValue.isRecycled()) {
                    LogUtils.logError("dalongTest", "移除释放当前图片空间:" + key);
                    // Every removal moves the bitmap into weakCache, held weakly, so getBitmap can
                    // still return it while something else holds it; remove() and clear() then
                    // drop it from weakCache as well.
                    weakCache.put(key, new WeakReference<Bitmap>(oldValue));
                } else {
                    LogUtils.logError("dalongTest", "当前图片已释放:" + key);
                }
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                // Byte count of the pixel data; for example, a 100 by 200 ARGB_8888 bitmap has 400
                // bytes per row, so 80000.
                int bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
                LogUtils.logError("dalongTest", "当前图片key:" + key);
                LogUtils.logError("dalongTest", "当前图片大小:" + bitmapSize);
                return bitmapSize;
            }
        };
    }

    /**
     * 添加图片
     */
    public void putBitmap(String key, Bitmap bitmap) {
        try {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            // The check also looks in the weak map, so a new bitmap for a key already held in
            // either tier is dropped; call remove first to replace it. A null bitmap makes
            // LruCache.put throw, the catch swallows it, and nothing is stored.
            if (getBitmap(key) == null) {
                lruCache.put(key, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取图片
     */
    public Bitmap getBitmap(String key) {
        Bitmap bitmap = null;
        try {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            // An LRU hit also marks the entry as most recently used; a weak-map hit is returned
            // without being put back into the LRU.
            bitmap = lruCache.get(key);
            if (bitmap == null) {
                WeakReference<Bitmap> ref = weakCache.get(key);
                bitmap = ref != null ? ref.get() : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        lruCache.remove(key);
        // Must come after lruCache.remove, because that removal calls entryRemoved, which puts the
        // bitmap back into weakCache.
        weakCache.remove(key);
    }

    /**
     * 清除全部内存缓存
     */
    @Override
    public void clear() {
        lruCache.evictAll();
        // Likewise must come after evictAll, which moves every LRU entry into weakCache through
        // entryRemoved.
        weakCache.clear();
    }
}
