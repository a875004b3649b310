/*
 * Stand-in for the Alipay SDK's H5PayCallback (com.alipay.sdk.app.H5PayCallback): the listener
 * that PayTask.payInterceptorWithUrl would call with the outcome of an intercepted H5 payment.
 * Own code written from QReaderWebView, its only caller.
 */
package com.alipay.sdk.app;

import com.alipay.sdk.util.a;

public interface H5PayCallback {
    void onPayResult(a result);
}
