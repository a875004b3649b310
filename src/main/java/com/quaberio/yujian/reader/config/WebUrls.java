/*
 * Builds web page addresses from the fallback URL the application instance returns when the class
 * loads, and turns relative jump links into absolute addresses on that server.
 */
package com.quaberio.yujian.reader.config;

import android.text.TextUtils;

import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.utils.LogUtils;

public class WebUrls {
    /**
     * Every address below that appends to serverUrl depends on this field being set first, because
     * static fields initialise in declaration order.
     */
    public static final String serverUrl = QReaderApplication.instance.getFallbackUrl();
    public static final String balanceUrl = (serverUrl + "/account/balance");
    public static final String bookOrderUrl = (serverUrl + "/account/book/order");
    public static final String bookstoreIndexUrl = (serverUrl + "/bookstore/index.html");
    public static final String bookstoreSearchUrl = (serverUrl + "/bookstore/search.html");
    public static final String bookstoreUserUrl = (serverUrl + "/bookstore/user.html");
    public static final String rechargeHistoryUrl = (serverUrl + "/account/recharge/history");
    public static final String serverIp = "203.0.113.11";
    public static final String vipOrderUrl = (serverUrl + "/account/vip/order");
    public static final String webUrl = QReaderApplication.instance.getBaseHost();
    public static final String welfareUrl = (serverUrl + "/welfare");
    public static final String yuebingOrderUrl = (serverUrl + "/account/yuebing/order");

    public static String buildBookOrderUrl(String bookId, String chapterIdx) {
        // Values are appended without encoding. For example, ("12", "3") gives bookOrderUrl +
        // "?bookId=12&chapterId=3".
        return bookOrderUrl + "?bookId=" + bookId + "&chapterId=" + chapterIdx;
    }

    public static String resolveJumpUrl(String url) {
        String jumpUrl = url;
        if (!TextUtils.isEmpty(jumpUrl)) {
            if (jumpUrl.startsWith("http") || jumpUrl.startsWith("https") || jumpUrl.startsWith("HTTP") || jumpUrl.startsWith("HTTPS")) {
                return jumpUrl;
            }
            // A relative link such as "bookstore/a.html" becomes serverUrl + "/bookstore/a.html".
            // Null or empty input is returned unchanged.
            jumpUrl = serverUrl + "/" + jumpUrl;
        }
        LogUtils.logError("devTest", "getBookStoreJumpURL:" + jumpUrl);
        return jumpUrl;
    }
}
