/*
 * Requests the rank list for a given type, sending the common params plus a "type" entry, and
 * parses the JSON in the result's data into Rank objects for the callback. A null result, empty
 * data or a parse failure all reach the callback as null, so callers must treat null as "nothing
 * loaded" rather than as an empty list.
 */
package com.quaberio.yujian.reader.app.home.page.mall.rank;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaberio.yujian.reader.app.ApiRequest;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.ResultCallback;
import com.quaberio.yujian.reader.bean.BaseResult;
import com.quaberio.yujian.reader.bean.Rank;
import com.quaberio.yujian.reader.config.ApiUrls;
import com.quaberio.yujian.reader.utils.ApiParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RankRequest {

    public interface RankCallback {
        public void onResult(ArrayList<Rank> ranks);
    }

    public static void loadRankList(final Activity context, final int type, final RankCallback callback) {
        String url = ApiUrls.rankUrl;
        String params = ApiParams.buildParams(QReaderApplication.appContext);
        Map<String, String> extra = new HashMap<>();
        // The type goes out as a decimal string, so 1 becomes "1".
        extra.put("type",type + "");
        ApiRequest.requestWithToast(context, url, params, extra, new ResultCallback() {
            @Override
            public void callBack(BaseResult result) {
                ArrayList<Rank> ranks = null;
                if (result != null && !TextUtils.isEmpty(result.data)) {
                    try {
                        // The anonymous TypeToken subclass keeps the full generic type, so Gson
                        // builds Rank elements instead of maps.
                        Type dataType = new TypeToken<ArrayList<Rank>>(){}.getType();
                        ranks = new Gson().fromJson(result.data, dataType);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With a null callback the request still runs, but its result is dropped.
                if (callback != null) {
                    callback.onResult(ranks);
                }
            }
        });
    }

}
