/*
 * Sends a one-off report about a book and chapter on a background thread and then tells the
 * caller, on the UI thread, that it has finished. The query string from ApiParams.buildParams,
 * with the book id appended, is encrypted into the x-token header. type, typeDesc and chapterId
 * travel as request parameters of a GET through HttpRequestUtils. The reply is not interpreted,
 * and the callback carries no result.
 */
package com.quaberio.yujian.reader.reader;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.config.ApiUrls;
import com.quaberio.yujian.reader.net.HttpRequestUtils;
import com.quaberio.yujian.reader.utils.ApiParams;
import com.quaberio.yujian.reader.utils.CryptoUtils;
import com.quaberio.yujian.reader.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class UserInfoReporter {

    public static void reportUserInfo(final Activity activity, final int type, final String typeDesc,final String bookId,
                                      final int chapterId, final DoneCallback callback) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ApiUrls.reportUrl;
                    Log.e("url", url + "=================================");
                    String data = ApiParams.buildParams(QReaderApplication.appContext) +
                            "&bookid=" + bookId;
                    LogUtils.logError("devTest", "params:" + data);
                    Map<String, String> headParams = new HashMap<>();
                    String token = CryptoUtils.encrypt(data, "");
                    headParams.put("x-token", token);
                    Map<String,String> bodyParams = new HashMap<>();
                    bodyParams.put("type",""+type);
                    bodyParams.put("typeDesc",typeDesc);
                    bodyParams.put("chapterId",""+chapterId);

                    String result = HttpRequestUtils.getWithParams(activity, url, headParams, bodyParams);
                    if (!TextUtils.isEmpty(result)) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This runs after the try block, so the callback fires once whether the request
                // succeeded, returned nothing or threw. It is skipped only when callback is null.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                });
            }
        });
        thread.setName("thread_register_user_info");
        thread.start();
    }


    /**
     * Implementations are invoked on the UI thread, once per reportUserInfo call.
     */
    public interface DoneCallback {
        void onDone();
    }
}
