/*
 * Fetches the groups of finished books for one type, sent as a string parameter along with the
 * shared API parameters. The response's data string is parsed with Gson into a list of Over and
 * passed to the caller's Callback.
 */
package com.quaberio.yujian.reader.app.home.page.mall.over;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaberio.yujian.reader.app.ApiRequest;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.ResultCallback;
import com.quaberio.yujian.reader.bean.BaseResult;
import com.quaberio.yujian.reader.bean.Over;
import com.quaberio.yujian.reader.config.ApiUrls;
import com.quaberio.yujian.reader.utils.ApiParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 书城 - 完本页 - 列表数据加载
 */

public class OverListLoader {
    /**
     * Receives null instead of an empty list when nothing usable came back, and OverFragment then
     * keeps its previous groups.
     */
    public interface Callback {
        void onLoaded(ArrayList<Over> overs);
    }

    public static void requestOvers(Activity activity, final int type, final Callback callback) {
        String url = ApiUrls.finishNovelUrl;
        String apiParams = ApiParams.buildParams(QReaderApplication.appContext);
        Map<String, String> params = new HashMap<>();
        params.put("type", type + "");

        ApiRequest.requestWithToast(activity, url, apiParams, params, new ResultCallback() {
            @Override
            public void callBack(BaseResult result) {
                ArrayList<Over> overs = null;

                // A missing result, empty data and a parse exception all end with null. The
                // exception is printed and the callback still runs.
                try {
                    if (result != null && !TextUtils.isEmpty(result.data)) {
                        Type t = new TypeToken<ArrayList<Over>>() {}.getType();
                        overs = new Gson().fromJson(result.data, t);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With a null callback the parsed response is discarded.
                if (callback != null) {
                    callback.onLoaded(overs);
                }
            }
        });
    }
}
