/*
 * Requests the today-update endpoint for one page type and turns the response into a list of Over
 * sections. The request carries the app's shared parameters plus the type. The result callback
 * parses result.data as a JSON array with Gson and passes the list, or null, to the OverCallback.
 */
package com.quaberio.yujian.reader.app.home.page.mall.updata;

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
 * Fetches the update sections for one page type and returns them as a list.
 */
public class UpdataLoader {
    /**
     * Implemented by callers that want the sections. The list they receive may be null, and its
     * entries may have null book lists.
     */
    public interface OverCallback{
        public void onLoaded(ArrayList<Over> overs);
    }
    public static void loadOverList(Activity activity, int type, final OverCallback callback){
        String url = ApiUrls.todayUpdateUrl;
        // The shared parameters are built from the application context rather than the activity,
        // so they do not depend on which screen asks.
        String apiParams = ApiParams.buildParams(QReaderApplication.appContext);
        Map<String,String> params = new HashMap<>();
        // The type is sent as a string, for example 0 becomes "0".
        params.put("type",type+"");
        ApiRequest.requestWithToast(activity, url, apiParams, params, new ResultCallback() {
            @Override
            public void callBack(BaseResult result) {
                // This stays null for a null result, empty data, or a parse exception. The
                // callback is still called, so the caller can end its refresh.
                ArrayList<Over> res = null;
                try {
                    if(result!=null&&!TextUtils.isEmpty(result.data)){
                        // The TypeToken subclass keeps the generic element type, so Gson builds
                        // Over objects instead of generic maps.
                        Type type = new TypeToken<ArrayList<Over>>() {}.getType();
                        res = new Gson().fromJson(result.data, type);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // A null callback is allowed, and the result is then dropped.
                if(callback!=null){
                    callback.onLoaded(res);
                }
            }
        });

    }
}
