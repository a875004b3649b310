/*
 * Fetches one page of records, from the recharge URL when type is 0 and from the consume URL for
 * any other type. The raw data string of the reply goes to a Callback. A null result or empty data
 * reaches the callback as null, and RecordListFragment treats that as a failed load.
 */
package com.quaberio.yujian.reader.app.home.page.record;

import android.app.Activity;
import android.text.TextUtils;

import com.quaberio.yujian.reader.app.ApiRequest;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.ResultCallback;
import com.quaberio.yujian.reader.bean.BaseResult;
import com.quaberio.yujian.reader.config.ApiUrls;
import com.quaberio.yujian.reader.utils.ApiParams;

import java.util.Map;

public class RecordApi {
    /**
     * params is sent as the request body and should hold the page number. The callback may be
     * null, in which case the response is dropped.
     */
    public static void requestRecords(Activity activity, Map<String, String> params, int type, final Callback callback) {
        String url = type == 0 ? ApiUrls.rechargeRecordUrl : ApiUrls.consumeRecordUrl;
        // Common parameters built from the application context go in the x-token header; the
        // caller's map, such as page, is the body.
        String bodyParams = ApiParams.buildParams(QReaderApplication.appContext);
        ApiRequest.requestWithToast(activity, url, bodyParams, params, new ResultCallback() {
            @Override
            public void callBack(BaseResult result) {
                String data = null;
                if (result != null && !TextUtils.isEmpty(result.data)) {
                    try {
                        data = result.data;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onResult(data);
                }
            }
        });
    }

    /**
     * Receives the reply's data string, or null when there was no usable data.
     */
    public interface Callback {
        void onResult(String data);
    }
}
