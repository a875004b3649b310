/*
 * Stand-in for the Alipay payment SDK's PayTask (com.alipay.sdk.app.PayTask), which is not served
 * by any public repository. Own code written from the app's callers (QReaderJavascript,
 * QReaderWebView, PayHelper); no Alipay app or server is reached.
 *
 * pay answers unpaid: a cancelled result "resultStatus={6001};memo={...};result={}" in the
 * key={value};... form that bookstore.QReaderAliPayResult parses. Only a test's own call to
 * answerForTest can make it answer another status (for example "9000", paid).
 * payInterceptorWithUrl intercepts nothing, so the web view loads the page itself.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    public static final String STATUS_CANCELLED = "6001";
    private static final String TAG = "PayTaskStandIn";

    private static volatile String answerStatus = STATUS_CANCELLED;
    private static volatile String lastOrderInfo;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Blocks like a payment would and returns the result string. Without a test's answerForTest
     * the answer is always the cancelled status.
     */
    public String pay(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        String status = answerStatus;
        Log.i(TAG, "pay from " + (activity == null ? "null" : activity.getClass().getSimpleName())
                + ", answering status " + status);
        // On a 9000 answer the result part echoes the order string, where the real SDK fills it
        // with Alipay's own signed reply.
        String result = "9000".equals(status) && orderInfo != null ? orderInfo : "";
        return "resultStatus={" + status + "};memo={" + memoFor(status) + "};result={" + result + "}";
    }

    /**
     * No Alipay app is present to take the H5 page over, so nothing is intercepted and the
     * callback is never called.
     */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        Log.i(TAG, "payInterceptorWithUrl not intercepted: " + url);
        return false;
    }

    /** For tests only: the status the next pay calls answer (null restores the cancelled answer). */
    public static void answerForTest(String resultStatus) {
        answerStatus = resultStatus == null ? STATUS_CANCELLED : resultStatus;
    }

    /** For tests: the order string the last pay call received. */
    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }

    private static String memoFor(String status) {
        if ("9000".equals(status)) {
            return "";
        }
        if (STATUS_CANCELLED.equals(status)) {
            return "用户中途取消";
        }
        if ("8000".equals(status)) {
            return "正在处理中";
        }
        return "支付失败";
    }
}
