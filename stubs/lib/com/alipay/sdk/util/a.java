/*
 * Stand-in for the Alipay SDK's H5 payment result (com.alipay.sdk.util.a, an obfuscated name),
 * handed to H5PayCallback. Own code written from QReaderWebView, which reads only a(): the
 * address the page should return to after the payment.
 */
package com.alipay.sdk.util;

public class a {
    private final String returnUrl;

    public a(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    /** The return address; empty when the payment gave none. */
    public String a() {
        return returnUrl == null ? "" : returnUrl;
    }
}
