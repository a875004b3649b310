/*
 * Holds integer codes 0 through 6, each equal to its numeric suffix, and fixed Chinese message
 * strings shown to the user.
 */
package com.quaberio.yujian.reader.app;

public class ReaderMessages {
    /**
     * BookShelfAdapter sends the literal values 0, 1 and 6 as Message.what, which equal CODE_0,
     * CODE_1 and CODE_6.
     */
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;

    public static final String NETWORK_ERROR = "网络错误，请检查网络是否连接";
    public static final String LOADING = "加载中...";
    public static final String CHAPTER_CONTENT_FAILED = "章节内容获取失败，请重试！";
    public static final String CHAPTER_LIST_FAILED = "章节列表获取失败，请重试！";
    public static final String DOWNLOADING = "正在下载...";
    public static final String CREATING_ORDER = "创建订单中...";
    public static final String PAY_CANCELED = "支付取消！";
    public static final String PAY_FAILED = "支付失败！";
    public static final String PAY_SUCCESS = "支付成功";
    public static final String BOOK_INFO_FAILED = "图书信息获取失败，请稍后重试！";
    public static final String DELETING = "正在删除...";
    public static final String SYSTEM_BUSY = "系统繁忙，请稍后重试！";
    public static final String DOWNLOAD_URL_ERROR = "下载地址有误，请稍后重试！";

    public static final String ADD_TO_SHELF_SUCCESS = "加入书架成功";
    public static final String ALREADY_ON_SHELF = "已在书架";
}
