/*
 * Stand-in for the old WeChat SDK's payment request (com.tencent.mm.sdk.modelpay.PayReq), which
 * is not served by any public repository. Own code written from the app's callers (PayHelper,
 * QReaderJavascript): the fields they fill from the server's order.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
