/*
 * Wraps the three search requests: suggestions for a keyword, the hot-word list, and book search
 * results. Each method builds the common parameter string from the application context, adds a
 * keyword map where needed, and sends the request through ApiRequest.requestWithToast. In its
 * callback the JSON string in result.data is turned into a typed list with Gson, and the caller's
 * callback gets that list, or null when the result or its data is empty or parsing fails.
 */
package com.quaberio.yujian.reader.search;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaberio.yujian.reader.app.ApiRequest;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.ResultCallback;
import com.quaberio.yujian.reader.bean.BaseResult;
import com.quaberio.yujian.reader.bean.HotKey;
import com.quaberio.yujian.reader.bean.MallSectionBook;
import com.quaberio.yujian.reader.config.ApiUrls;
import com.quaberio.yujian.reader.utils.ApiParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索API接口
 */
public class SearchApi {

    /**
     * Callbacks below get a list or null; null stands for a missing result, empty data or a parse
     * failure.
     */
    public interface HotKeysCallback {
        void onHotKeys(ArrayList<HotKey> hotKeys);
    }

    public interface AutoWordCallback {
        void onAutoWords(ArrayList<HotKey> words);
    }

    public interface BooksCallback {
        void onBooks(ArrayList<MallSectionBook> books);
    }

    /**
     * 搜索联想词
     *
     * @param activity
     * @param keyword
     * @param callback
     */
    public static void searchAutoWords(final Activity activity, String keyword, final AutoWordCallback callback) {
        // The keyword goes in the request map under "keyword"; the shared parameters come
        // separately from ApiParams.
        String url = ApiUrls.searchThinkUrl;
        String apiParams = ApiParams.buildParams(QReaderApplication.appContext);
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        ApiRequest.requestWithToast(activity, url, apiParams, params, new ResultCallback() {
            @Override
            public void callBack(BaseResult result) {
                ArrayList<HotKey> words = null;
                try {
                    if (result != null && !TextUtils.isEmpty(result.data)) {
                        // An anonymous TypeToken subclass keeps the generic type ArrayList<HotKey>
                        // at runtime, which Gson needs to build a typed list rather than generic
                        // maps.
                        Type listType = new TypeToken<ArrayList<HotKey>>() {
                        }.getType();
                        words = new Gson().fromJson(result.data, listType);
                    }
                } catch (Exception e) {
                    // A parse error is printed and swallowed, leaving words null, so the callback
                    // still fires.
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onAutoWords(words);
                }
            }
        });
    }

    /**
     * 获取热词
     *
     * @param activity
     * @param callback
     */
    public static void loadHotKeys(final Activity activity, final HotKeysCallback callback) {
        String url = ApiUrls.hotBookUrl;
        String apiParams = ApiParams.buildParams(QReaderApplication.appContext);
        // No keyword here: the extra parameter map is null.
        ApiRequest.requestWithToast(activity, url, apiParams, null, new ResultCallback() {
            @Override
            public void callBack(BaseResult result) {
                ArrayList<HotKey> hotKeys = null;
                try {
                    if (result != null && !TextUtils.isEmpty(result.data)) {
                        Type listType = new TypeToken<ArrayList<HotKey>>() {
                        }.getType();
                        hotKeys = new Gson().fromJson(result.data, listType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The callback is invoked whether or not parsing succeeded, which lets the screen
                // close its progress dialog in every case that reaches this point.
                if (callback != null) {
                    callback.onHotKeys(hotKeys);
                }
            }
        });
    }

    /**
     * 搜索书籍
     *
     * @param activity
     * @param keyword
     * @param callback
     */
    public static void searchBooks(final Activity activity, String keyword, final BooksCallback callback) {
        String url = ApiUrls.searchBookUrl;
        String apiParams = ApiParams.buildParams(QReaderApplication.appContext);
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        ApiRequest.requestWithToast(activity, url, apiParams, params, new ResultCallback() {
            @Override
            public void callBack(BaseResult result) {
                ArrayList<MallSectionBook> books = null;
                try {
                    if (result != null && !TextUtils.isEmpty(result.data)) {
                        Type listType = new TypeToken<ArrayList<MallSectionBook>>() {
                        }.getType();
                        // Same parsing as the other two requests, with ArrayList<MallSectionBook>
                        // as the target type.
                        books = new Gson().fromJson(result.data, listType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onBooks(books);
                }
            }
        });
    }
}
