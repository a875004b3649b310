/*
 * Single-method callback that hands over the payment SDK's result text.
 */
package com.quaberio.yujian.reader.bookstore;

/**
 * Receives the raw Alipay result string (parse it with QReaderAliPayResult).
 */
public interface QReaderAliPayCallback {
    void callback(String info);
}
