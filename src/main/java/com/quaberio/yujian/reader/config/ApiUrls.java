/*
 * Holds the server endpoint addresses the reader calls, each built once by appending a fixed path
 * to the base URL taken from the application instance, plus fixed download and version-check
 * addresses and a pair of methods for the file-logging flag. All fields are set when the class is
 * first loaded. QReaderApplication.instance must already exist at that point, and a later change
 * to its base URL does not reach these strings.
 */
package com.quaberio.yujian.reader.config;

import com.quaberio.yujian.reader.app.PrefUtils;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.utils.LogUtils;

public class ApiUrls {
    public static final String apkUrl1 = "http://downloads.example/app/ydzt001.apk";
    public static final String apkUrl2 = "http://downloads.example/app/ydzt002.apk";
    public static final String apkUrl3 = "http://downloads.example/app/ydzt003.apk";
    /**
     * Static fields initialise in declaration order, so baseUrl must stay above every field that
     * appends to it. A field placed earlier would read null and produce "null/v1/...".
     */
    public static final String baseUrl = QReaderApplication.instance.getBaseUrl();
    public static final String bookCategoryListUrl = (baseUrl + "/v1/book/catgory/list");
    public static final String bookCategoryUrl = (baseUrl + "/v1/book/catgory");
    public static final String bookDetailUrl = (baseUrl + "/v1/book/detail");
    public static final String bookstoreInfoUrl = (baseUrl + "/v1/book/bookstores/info");
    public static final String bookstoresListUrl = (baseUrl + "/v1/book/bookstores/list");
    public static final String bookstoresUrl = (baseUrl + "/v1/book/bookstores");
    public static final String buyComputedUrl = (baseUrl + "/v1/buy/computed");
    public static final String buyContentUrl = (baseUrl + "/v1/buy/content");
    public static final String buyUrl = (baseUrl + "/v1/user/buy");
    public static final String chapterInfoUrl = (baseUrl + "/v1/book/chapter/info");
    public static final String chapterUrl = (baseUrl + "/v1/book/chapter");
    public static final String checkUpdateUrl = (baseUrl + "/v1/book/checkupdate");
    public static final String consumeRecordUrl = (baseUrl + "/v1/consume/record");
    public static final String contactsInitUrl = (baseUrl + "/v1/contacts/init");
    public static final int defaultType = 1;
    public static final String finishNovelUrl = (baseUrl + "/v1/finish/novel");
    public static final String hotBookUrl = (baseUrl + "/v1/book/hot");
    public static final String rankUrl = (baseUrl + "/v1/book/rank");
    public static final String rechargeListUrl = (baseUrl + "/v1/recharge/list");
    public static final String rechargeRecordUrl = (baseUrl + "/v1/recharge/record");
    public static final String recommendBookUrl = (baseUrl + "/v1/book/recommend");
    public static final String registerChannelUrl = (baseUrl + "/v1/channel/register");
    public static final String registerUserUrl = (baseUrl + "/v1/user/register");
    public static final String reportUrl = (baseUrl + "/v1/api/report");
    public static final String searchBookUrl = (baseUrl + "/v1/book/search");
    public static final String searchThinkUrl = (baseUrl + "/v1/search/think");
    public static final String todayUpdateUrl = (baseUrl + "/v1/today/update");
    public static final String userInfoUrl = (baseUrl + "/v1/user/info");
    public static final String vipCategoryUrl = (baseUrl + "/v1/vip/catgory");
    public static final String vipProductListUrl = (baseUrl + "/v1/recharge/get_vip_product_list");
    public static final int vip_appId = 31710;
    public static final String vip_channelId = "xysg01";
    public static final String versionCheckUrl = "https://version-bucket.example/version";

    /**
     * Stores the flag under "qr_logfile_key" for isLogFile to read.
     * AppPreferences.checkLogFileFlag sets it from the presence of a marker file.
     */
    public static void setLogFile(boolean flag) {
        LogUtils.logError("devTest", "setLogFile--:" + flag);
        PrefUtils.putBoolean2("qr_logfile_key", flag);
    }

    /**
     * Returns false until setLogFile has stored a value.
     */
    public static boolean isLogFile() {
        return PrefUtils.getBoolean("qr_logfile_key", false);
    }
}
