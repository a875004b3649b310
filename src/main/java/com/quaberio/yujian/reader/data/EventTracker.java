/*
 * Sends analytics events to TalkingData through static TCAgent.onEvent calls and holds no state of
 * its own. trackEvent sends a bare event ID. The other methods build a HashMap of named string
 * attributes and send it with an EventNames constant or a caller-supplied ID, each under the label
 * "test". trackEvent, trackCollect, trackUncollect and trackSearch first log the event under the
 * readerTest tag and catch any Exception, so a tracking failure is only printed. The remaining
 * methods have no catch, so exceptions from onEvent reach their callers.
 */
package com.quaberio.yujian.reader.data;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;
import com.quaberio.yujian.reader.utils.LogUtils;

import java.util.HashMap;

public class EventTracker {
    /**
     * 跟踪event
     *
     * @param eventName
     */
    public static void trackEvent(Context context, String eventName) {
        // Logging and sending share one try block, so an exception from either is printed and
        // swallowed rather than interrupting the caller's flow.
        try {
            LogUtils.logError("readerTest", "um onEvent:" + eventName);
            TCAgent.onEvent(context, eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跟踪event
     *
     * @param bookName:书名
     * @param autor:作者名字
     * @param actor:操作
     * @param qq:联系方式
     */
    public static void trackQiushuClick(Context context, String bookName, String autor, String actor, String qq) {
        HashMap<String, Object> map = new HashMap();
        map.put("bookName", bookName);
        map.put("autor", autor);
        map.put("actor", actor);
        map.put("qq", qq);
        // Called directly with no try block, so a failure inside onEvent propagates to the caller.
        // The map keys, including autor, are the attribute names that get reported.
        TCAgent.onEvent(context, EventNames.QIUSHU_CLICK, "test", map);
    }

    /**
     * 跟踪event
     *
     * @param eventName
     */
    public static void trackEventWithBook(Context context, String eventName, String bookID, String bookName) {
        // The event ID comes from the caller, so any event can carry bookID and bookName
        // attributes.
        HashMap<String, Object> map = new HashMap();
        map.put("bookID", bookID);
        map.put("bookName", bookName);
        TCAgent.onEvent(context, eventName, "test", map);
    }

    /**
     * 登录
     *
     * @param userID
     * @param loginType
     * @param result
     */
    public static void trackLogin(Context context, String userID, String loginType, String result) {
        HashMap<String, Object> map = new HashMap();
        map.put("userID", userID);
        map.put("loginType", loginType);
        map.put("result", result);
        TCAgent.onEvent(context, EventNames.LOGIN, "test", map);
    }

    /**
     * 阅读某本书
     *
     * @param bookID
     * @param from
     */
    public static void trackBookRead(Context context, String bookID, String from) {
        HashMap<String, Object> map = new HashMap();
        // The key here is bookid in lower case, while trackEventWithBook and trackCollect use
        // bookID, so the analytics side sees them as separate attribute names.
        map.put("bookid", bookID);
        map.put("from", from);
        TCAgent.onEvent(context, EventNames.BOOK_READ, "test", map);
    }

    /**
     * 收藏
     *
     * @param bookID
     */
    public static void trackCollect(Context context, String bookID) {
        try {
            HashMap<String, Object> map = new HashMap();
            map.put("bookID", bookID);
            LogUtils.logError("readerTest", "onEventCollect " + "bookID:" + bookID);
            TCAgent.onEvent(context, EventNames.COLLECT, "test", map);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 取消收藏
     *
     * @param bookID
     */
    public static void trackUncollect(Context context, String bookID) {
        try {
            HashMap<String, Object> map = new HashMap();
            map.put("bookID", bookID);
            LogUtils.logError("readerTest", "onEventUnCollect " + "bookID:" + bookID);
            TCAgent.onEvent(context, EventNames.UNCOLLECT, "test", map);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 搜索
     *
     * @param word 搜索词
     */
    public static void trackSearch(Context context, String word) {
        try {
            HashMap<String, Object> map = new HashMap();
            map.put("word", word);
            LogUtils.logError("readerTest", "onEventSearch " + "word:" + word);
            TCAgent.onEvent(context, EventNames.SEARCH, "test", map);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
