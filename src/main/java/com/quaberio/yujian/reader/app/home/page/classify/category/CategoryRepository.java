/*
 * Fetches sub-categories and paged book lists from two endpoints through
 * ApiRequest.requestWithToast, parses the JSON data field with Gson, and passes the list to a
 * callback. Both methods signal failure the same way: the list is null when the result or its data
 * is missing or parsing throws. Callers can therefore tell failure (null) apart from an empty page
 * (size 0).
 */
package com.quaberio.yujian.reader.app.home.page.classify.category;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaberio.yujian.reader.app.ApiRequest;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.ResultCallback;
import com.quaberio.yujian.reader.bean.BaseResult;
import com.quaberio.yujian.reader.bean.ClassifyData;
import com.quaberio.yujian.reader.bean.MallSectionBook;
import com.quaberio.yujian.reader.config.ApiUrls;
import com.quaberio.yujian.reader.utils.ApiParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryRepository {
    /**
     * 加载分类
     */
    public static void loadClassifies(final Activity activity,
                                      int type, String categoryId,
                                      final ClassifyCallback callback) {

        String url = ApiUrls.bookCategoryUrl;
        String apiParams = ApiParams.buildParams(QReaderApplication.appContext);
        Map<String, String> queryParams = new HashMap<>();
        // -1 means no type filter; any other value, including 0, is sent.
        if (type != -1) {
            queryParams.put("type", "" + type);
        }
        queryParams.put("id", categoryId);

        ApiRequest.requestWithToast(activity, url, apiParams, queryParams, new ResultCallback() {
            @Override
            public void callBack(BaseResult result) {
                // Stays null unless a non-empty data field parses successfully.
                ArrayList<ClassifyData> classifies = null;
                try {
                    if (result != null && !TextUtils.isEmpty(result.data)) {
                        // The TypeToken keeps the generic element type, so Gson builds
                        // ClassifyData objects rather than untyped maps.
                        Type classifyType = new TypeToken<ArrayList<ClassifyData>>() {
                        }.getType();
                        classifies = new Gson().fromJson(result.data, classifyType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With a null callback the result is dropped.
                if (callback != null) {
                    callback.onLoaded(classifies);
                }
            }
        });
    }

    /**
     * 加载分类书籍列表
     */
    public static void loadBooks(Activity activity, final Map<String, String> queryParams, final BookListCallback callback) {
        // The caller's map is sent as the query exactly as given, including its page entry.
        String url = ApiUrls.bookCategoryListUrl;
        String apiParams = ApiParams.buildParams(QReaderApplication.appContext);
        ApiRequest.requestWithToast(activity, url, apiParams, queryParams, new ResultCallback() {
            @Override
            public void callBack(BaseResult result) {
                ArrayList<MallSectionBook> books = null;
                try {
                    if (result != null && !TextUtils.isEmpty(result.data)) {
                        Type bookType = new TypeToken<ArrayList<MallSectionBook>>() {
                        }.getType();
                        books = new Gson().fromJson(result.data, bookType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onLoaded(books);
                }
            }
        });
    }

    /**
     * onLoaded receives null on failure, and otherwise the parsed list, which may be empty.
     */
    public interface ClassifyCallback {
        void onLoaded(ArrayList<ClassifyData> classifies);
    }

    /**
     * As with ClassifyCallback, null means failure and an empty list means no more books.
     */
    public interface BookListCallback {
        void onLoaded(ArrayList<MallSectionBook> books);
    }
}
