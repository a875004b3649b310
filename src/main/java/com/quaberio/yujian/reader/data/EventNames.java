/*
 * Defines the event identifiers handed to the analytics SDK as TCAgent event IDs. EventTracker's
 * dedicated methods reference LOGIN, BOOK_READ, COLLECT, UNCOLLECT, SEARCH and QIUSHU_CLICK, while
 * any constant can be passed as the eventName argument of trackEvent or trackEventWithBook.
 */
package com.quaberio.yujian.reader.data;

public class EventNames {
    /**
     * The string value, not the constant name, is what gets reported. Editing a value starts a new
     * event series in the analytics data, while renaming a constant changes nothing that is
     * reported.
     */
    public final static String MINE_TAB_OPEN = "wode_at";
    public final static String CHAPPAY_OPEN = "chappay_open";
    public final static String CHAPPAY_OK_01 = "chappay_ok01";
    public final static String CHAPPAY_OK_02 = "chappay_ok02";
    public final static String AD1_CLICK = "ad1_c";
    public final static String AD2_CLICK = "ad2_c";
    public final static String CLICK_SEX = "click_sex";

    /**
     * LOGIN, BOOK_READ, COLLECT, UNCOLLECT and SEARCH are sent by dedicated EventTracker methods,
     * each with its own fixed attribute map.
     */
    public final static String LOGIN = "login";
    public final static String BOOK_READ = "book_read";
    public final static String COLLECT = "collect";
    public final static String UNCOLLECT = "uncollect";
    public final static String SEARCH = "search";
    public final static String CLICK = "click";
    public final static String SEARCH_CLICK = "search_click";
    public final static String DETAIL_CLICK = "detail_click";
    public final static String VIEW_VIP = "view_vip";
    public final static String VIEW_RECHARGE = "view_recharge";

    public final static String CLASSIFY_OPEN_BOOKINFO = "classify_open_bookinfo";
    public final static String MORE_OPEN_BOOKINFO = "more_open_bookinfo";
    public final static String OVER_OPEN_BOOKINFO = "over_open_bookinfo";
    public final static String RANK_OPEN_BOOKINFO = "rank_open_bookinfo";
    public final static String UPDATA_OPEN_BOOKINFO = "updata_open_bookinfo";
    public final static String INFO_GOOD_OPEN_BOOKINFO = "info_good_open_bookinfo";
    public final static String MALL_OPEN_BOOKINFO = "mall_open_bookinfo";
    public final static String SEARCH_OPEN_BOOKINFO = "search_open_bookinfo";
    /**
     * Sent by EventTracker.trackQiushuClick, which attaches book name, author, action and contact
     * attributes.
     */
    public final static String QIUSHU_CLICK = "qiushu_click";
    public final static String MALL_CLASSIFY = "mall_classify";
    public final static String MALL_RANK = "mall_rank";
    public final static String MALL_OVER = "mall_over";
    public final static String MALL_UPDATA = "mall_updata";


    public final static String FIND_TAB_OPEN = "find_at";
    public final static String VIP_TAB_OPEN = "vip_at";
    public final static String BOOKSHELF_TAB_OPEN = "bookshelf_at";


}
