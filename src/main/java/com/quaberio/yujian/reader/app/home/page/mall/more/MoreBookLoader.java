/*
 * Fetches one page of a bookstore module's books. It sends the module id and page number as string
 * parameters along with the shared API parameters. The response's data string is parsed with Gson
 * into a list of MallSectionBook, which is handed to the caller's Callback.
 */
package com.quaberio.yujian.reader.app.home.page.mall.more;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaberio.yujian.reader.app.ApiRequest;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.ResultCallback;
import com.quaberio.yujian.reader.bean.BaseResult;
import com.quaberio.yujian.reader.bean.MallSectionBook;
import com.quaberio.yujian.reader.config.ApiUrls;
import com.quaberio.yujian.reader.utils.ApiParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 书城 - 更多页 - 数据加载
 */

public class MoreBookLoader {
    /**
     * Receives null rather than an empty list when nothing could be parsed.
     */
    public interface Callback {
        void onLoaded(ArrayList<MallSectionBook> books);
    }

    public static void requestBooks(Activity activity, final String moduleId, final int page, final Callback callback) {
        String url = ApiUrls.bookstoreInfoUrl;
        String apiParams = ApiParams.buildParams(QReaderApplication.appContext);
        Map<String, String> params = new HashMap<>();
        params.put("moduleID", moduleId + "");
        params.put("page", page + "");

        ApiRequest.requestWithToast(activity, url, apiParams, params, new ResultCallback() {
            @Override
            public void callBack(BaseResult result) {
                ArrayList<MallSectionBook> books = null;

                // A null result, an empty data string and a parse exception all leave books null.
                // The exception is only printed, so the callback still runs.
                try {
                    if (result != null && !TextUtils.isEmpty(result.data)) {
                        Type type = new TypeToken<ArrayList<MallSectionBook>>() {}.getType();
                        books = new Gson().fromJson(result.data, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null callback is allowed: the request is still made and its result is dropped.
                if (callback != null) {
                    callback.onLoaded(books);
                }
            }
        });
    }
}
