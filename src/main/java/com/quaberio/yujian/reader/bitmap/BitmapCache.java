/*
 * Generic store of values of type T, each held under a string key.
 */
package com.quaberio.yujian.reader.bitmap;

/**
 * 类描述: 内存缓存管理
 *
 */
public interface BitmapCache<T> {
    public void put(String path, T data);

    public T get(String path);

    public void clear();

    public void remove(String key);

}
