/*
 * Fetches bookstore pages, paged book lists, book categories and the latest app version from the
 * server, and hands each parsed result to a one-method callback. The three bookstore methods send
 * shared params from ApiParams plus a small map through ApiRequest.requestWithToast, then parse
 * the response's data field with Gson. checkVersion instead makes a blocking HTTP call on its own
 * thread and passes the result back on the activity's UI thread. Every callback gets null when the
 * response is missing, empty or cannot be parsed, and a null callback is skipped.
 */
package com.quaberio.yujian.reader.app.home.page.mall;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.ApiRequest;
import com.quaberio.yujian.reader.app.ResultCallback;
import com.quaberio.yujian.reader.bean.BaseResult;
import com.quaberio.yujian.reader.bean.CheckVersion;
import com.quaberio.yujian.reader.bean.ClassifyData;
import com.quaberio.yujian.reader.bean.MallData;
import com.quaberio.yujian.reader.bean.MallLoadMoreData;
import com.quaberio.yujian.reader.config.ApiUrls;
import com.quaberio.yujian.reader.net.HttpRequestUtils;
import com.quaberio.yujian.reader.utils.ApiParams;
import com.quaberio.yujian.reader.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state, so calls are independent and need no set order.
 */
public class MallRepository {

    public interface ClassifyListCallback {
        void onClassifyList(ArrayList<ClassifyData> datas);
    }

    public interface VersionCallback {
        void onVersion(CheckVersion checkVersion);
    }

    public interface LoadMoreCallback {
        void onLoadMore(MallLoadMoreData mallLoadMoreData);
    }

    public interface MallDataCallback {
        void onMallData(MallData mallData);
    }

    /**
     * The type is sent as a decimal string, e.g. 3 becomes "3", and the decoded MallData goes to
     * callback.onMallData.
     */
    public static void getMallData(final Activity activity, int type,final MallDataCallback callback) {
        String url = ApiUrls.bookstoresUrl;

        String params = ApiParams.buildParams(QReaderApplication.appContext);
        Map<String, String> map = new HashMap<>();

        map.put("type", type + "");

        ApiRequest.requestWithToast(activity, url, params, map, new ResultCallback() {
            @Override
            public void callBack(BaseResult baseResult) {

                MallData mallData = null;
                try {
                    // A null result or empty data skips parsing, so mallData stays null rather
                    // than the callback being skipped.
                    if (baseResult != null && !TextUtils.isEmpty(baseResult.data)) {
                        mallData = new Gson().fromJson(baseResult.data, MallData.class);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                if (callback != null) {
                    callback.onMallData(mallData);
                }

            }
        });
    }

    /**
     * Sends both page and type as decimal strings, e.g. page 2 and type 1 give "2" and "1"; the
     * caller chooses the page numbers.
     */
    public static void getMallLoadMore(final Activity activity, int page, int type, final LoadMoreCallback callback) {
        String url = ApiUrls.bookstoresListUrl;

        String params = ApiParams.buildParams(QReaderApplication.appContext);
        Map<String, String> map = new HashMap<>();
        map.put("type", type + "");
        map.put("page", page + "");

        ApiRequest.requestWithToast(activity, url, params, map, new ResultCallback() {
            @Override
            public void callBack(BaseResult baseResult) {

                MallLoadMoreData mallLoadMoreData = null;
                try {
                    if (baseResult != null && !TextUtils.isEmpty(baseResult.data)) {
                        mallLoadMoreData = new Gson().fromJson(baseResult.data, MallLoadMoreData.class);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                if (callback != null) {
                    callback.onLoadMore(mallLoadMoreData);
                }
            }
        });
    }

    /**
     * HttpRequestUtils.getWithParamsFlag is called on a new thread, so the blocking request stays
     * off the caller's thread.
     */
    public static void checkVersion(final Activity activity, final VersionCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                CheckVersion checkVersion = null;
                try {
                    String url = "https://api.example/version";
                    Log.e("url","https://api.example/version"+"=================================");
                    String result = HttpRequestUtils.getWithParamsFlag(activity, url, null, null, false);
                    // An empty reply, or any JSON error thrown by the outer block, leaves
                    // checkVersion null.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing status reads as -1, and only the value 1 leads on to the
                        // version data.
                        int status = jsonObject.optInt("status", -1);
                        LogUtils.logError("devTest","status:"+status);
                        if (status == 1) {
                            // optString returns the field as text even when it holds a nested JSON
                            // object, and Gson then parses that text into CheckVersion.
                            String checkVersionData = jsonObject.optString("lastversion", "");
                            LogUtils.logError("devTest","lastversion:"+checkVersionData);
                            if (!TextUtils.isEmpty(checkVersionData)) {
                                try {
                                    CheckVersion parsed = new Gson().fromJson(checkVersionData, CheckVersion.class);
                                    // A version whose hd field is null is dropped, so the callback
                                    // gets null instead of a partly filled object.
                                    if (parsed.hd != null) {
                                        checkVersion = parsed;
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // The final copy lets the anonymous Runnable capture the result, since
                // checkVersion is reassigned above.
                final CheckVersion latestVersion = checkVersion;
                // The callback runs on the UI thread, so it can update views directly.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onVersion(latestVersion);
                        }
                    }
                });

            }
        });

        thread.setName("thread_register_user_info");
        thread.start();
    }

    /**
     * The type string is put into the map unchanged, with no number conversion as in the other
     * requests.
     */
    public static void getClassifyList(final Activity activity,
                                       final String type, final ClassifyListCallback callback) {
        String url = ApiUrls.bookCategoryUrl;

        String params = ApiParams.buildParams(QReaderApplication.appContext);
        Map<String, String> map = new HashMap<>();
        map.put("type", type);

        ApiRequest.requestWithToast(activity, url, params, map, new ResultCallback() {
            @Override
            public void callBack(BaseResult baseResult) {

                ArrayList<ClassifyData> datas = null;
                try {
                    if (baseResult != null && !TextUtils.isEmpty(baseResult.data)) {
                        // A TypeToken keeps the ArrayList<ClassifyData> element type, which a
                        // plain class literal loses to erasure, so Gson can build ClassifyData
                        // items.
                        Type typeOfT = new TypeToken<ArrayList<ClassifyData>>() {
                        }.getType();
                        datas = new Gson().fromJson(baseResult.data, typeOfT);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                if (callback != null) {
                    callback.onClassifyList(datas);
                }

            }
        });
    }
}
