/*
 * Callers choose requestWithToast or requestRaw, and both end in request. It does the network call
 * on a new thread and turns the body into a BaseResult through parse. It then posts one task to
 * the activity's UI thread, which may toast and then hands the result to the callback. Nothing is
 * shared between calls: each call has its own thread, header map and result. The callback gets
 * null whenever the body was empty or any step threw.
 */
package com.quaberio.yujian.reader.app;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaberio.yujian.reader.bean.BaseResult;
import com.quaberio.yujian.reader.net.HttpRequestUtils;
import com.quaberio.yujian.reader.utils.CryptoUtils;
import com.quaberio.yujian.reader.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one API request on a worker thread and calls back on the UI thread, the way
 * UserInfoReporter and RechargeClient send: the common params (ApiParams.buildParams, plus
 * anything the caller appended) go encrypted in the "x-token" header, HttpRequestUtils adds
 * "x-ext", and the extra map is the form body of a POST. The answer is the envelope
 * {code, msg, data}; data is handed on as raw JSON text (or the plain string) for the caller to parse.
 */
public class ApiRequest {

    /**
     * Toasts the server's msg when code is not 200, and a network error when no answer came.
     */
    public static void requestWithToast(Activity activity, String url, String params,
                                        Map<String, String> extra, ResultCallback callback) {
        request(activity, url, params, extra, true, callback);
    }

    /**
     * Same request without any toast; the caller reports errors itself.
     */
    public static void requestRaw(Activity activity, String url, String params,
                                  Map<String, String> extra, ResultCallback callback) {
        request(activity, url, params, extra, false, callback);
    }

    private static void request(final Activity activity, final String url, final String params,
                                final Map<String, String> extra, final boolean toast,
                                final ResultCallback callback) {
        // A new thread is started for every call, with no pool and no way to cancel it; the
        // activity and callback are captured until the UI task has run.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null on an empty body or any exception. The UI step turns null into the
                // network-error toast and a null callback argument.
                BaseResult result = null;
                try {
                    LogUtils.logError("devTest", "api url:" + url + " params:" + params);
                    Map<String, String> headParams = new HashMap<>();
                    headParams.put("x-token", CryptoUtils.encrypt(params, ""));
                    String text = HttpRequestUtils.post2WithParams(activity, url, headParams, extra);
                    // An empty or null body counts as no answer and never reaches the parser.
                    if (!TextUtils.isEmpty(text)) {
                        // A body that is not a JSON object throws inside parse and lands in the
                        // catch below, so result stays null.
                        result = parse(text);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Copied into a final local so the anonymous UI runnable can read it.
                final BaseResult finalResult = result;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With toast on, a non-200 code whose msg is empty shows nothing, and code
                        // 200 never toasts.
                        if (toast) {
                            if (finalResult == null) {
                                Toast.makeText(activity, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                            } else if (finalResult.code != 200 && !TextUtils.isEmpty(finalResult.msg)) {
                                Toast.makeText(activity, finalResult.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The callback still runs after a toast, so callers also see failures. A
                        // null callback makes the call fire-and-forget.
                        if (callback != null) {
                            callback.callBack(finalResult);
                        }
                    }
                });
            }
        });
        thread.setName("thread_api_request");
        thread.start();
    }

    /**
     * data may be any JSON value: a string is taken as it is, anything else as its JSON text.
     */
    private static BaseResult parse(String text) {
        // getAsJsonObject throws IllegalStateException when the top level is an array or a
        // primitive, so such bodies also end as a null result.
        JsonObject envelope = new JsonParser().parse(text).getAsJsonObject();
        // data is taken out before Gson maps the envelope, so Gson never binds it to BaseResult
        // itself. For example, {"code":200,"data":{"id":1}} yields code 200 and, below, data as
        // the text {"id":1}.
        JsonElement data = envelope.remove("data");
        BaseResult result = new Gson().fromJson(envelope, BaseResult.class);
        if (data != null && !data.isJsonNull()) {
            // A JSON string such as "abc" becomes abc without quotes, and a number 5 becomes "5".
            // An object or array keeps its JSON text. A missing or JSON-null data is not set by
            // this step.
            result.data = data.isJsonPrimitive() ? data.getAsString() : data.toString();
        }
        return result;
    }
}
