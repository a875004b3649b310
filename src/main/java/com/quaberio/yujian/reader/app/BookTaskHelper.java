/*
 * Moves shelf work off the main thread and hands the results back on it. The local operations each
 * start a named thread that calls the DAO or cache helpers and then post the result through
 * activity.runOnUiThread. Those operations are reading a book's cached chapter list, deleting a
 * book, and listing books or last-read records. The network operations, the update check and
 * recommendations, build a parameter map for ApiRequest.requestWithToast and parse the response's
 * data field with Gson into bean lists. Every callback may be null and is then skipped.
 */
package com.quaberio.yujian.reader.app;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaberio.yujian.reader.bean.BaseResult;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.bean.QReaderBookLastRead;
import com.quaberio.yujian.reader.bean.QReaderChapListInfo;
import com.quaberio.yujian.reader.bean.QReaderCheckUpInfo;
import com.quaberio.yujian.reader.bean.RecommendBook;
import com.quaberio.yujian.reader.config.ApiUrls;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.db.BookDao;
import com.quaberio.yujian.reader.db.LastReadDao;
import com.quaberio.yujian.reader.reader.ChapterCacheUtils;
import com.quaberio.yujian.reader.utils.ApiParams;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class BookTaskHelper {
    
    /**
     * Receives null when the cache has no chapters for the book, otherwise the loaded list.
     */
    public interface OpenBookCallback {
        void onChapterList(QReaderChapListInfo info);
    }
    
    public interface DeleteBookCallback {
        void onDeleted();
    }
    
    public interface BookQueryCallback {
        void onBooksLoaded(ArrayList<QReaderBookInfo> books);
        void onFailure();
    }
    
    public interface LastReadCallback {
        void onLastRead(ArrayList<QReaderBookLastRead> lastReads);
    }
    
    public interface UpdatesCheckedCallback {
        void onUpdatesChecked();
    }
    
    public interface RecommendCallback {
        void result(ArrayList<RecommendBook> books);
    }
    
    /**
     * Reads only the local chapter cache and makes no network request here, so a book with no
     * cached chapters is reported as null.
     */
    public static void openBook(final Activity activity, final String bookId, final OpenBookCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final QReaderChapListInfo info = ChapterCacheUtils.loadChapterList(bookId);
                // Any info that fails hasChapters, empty or null, is sent as null, so the callback
                // needs only a single null check.
                if (!ChapterCacheUtils.hasChapters(info)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onChapterList(null);
                            }
                        }
                    });
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onChapterList(info);
                        }
                    }
                });
            }
        });
        thread.setName("thread_open_book");
        thread.start();
    }
    
    /**
     * Removes the shelf row first and then the last-read records. Cached chapter files are deleted
     * only when the delete-resource preference is on. The callback runs on the UI thread after all
     * of these steps.
     */
    public static void deleteBook(final Activity activity, final String bookId, final DeleteBookCallback callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                BookDao.deleteBook(bookId);
                LastReadDao.deleteLastReadByBook(bookId);
                if (AppPreferences.getDeleteBookRes()) {
                    ChapterCacheUtils.deleteCacheFiles(bookId);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onDeleted();
                        }
                    }
                });
            }
        });
        t.setName("thread_delete_book");
        t.start();
    }
    
    /**
     * The list from getAllBooks is passed on as returned and may be null, so onBooksLoaded must
     * handle null. This method does not call onFailure.
     */
    public static void queryBooks(final Activity activity, final BookQueryCallback callback) {
        LogUtils.logError("shelfTest", "queryBook--------------");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<QReaderBookInfo> libBooks = BookDao.getAllBooks();
                if (libBooks != null) {
                    LogUtils.logError("shelfTest", "book size:" + libBooks.size());
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onBooksLoaded(libBooks);
                        }
                    }
                });
            }
        });
        t.setName("thread_query_book");
        t.start();
    }
    
    /**
     * The list from getAllLastReads is passed on as returned, null included.
     */
    public static void queryLastRead(final Activity activity, final LastReadCallback callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<QReaderBookLastRead> lastReadBooks = LastReadDao.getAllLastReads();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLastRead(lastReadBooks);
                        }
                    }
                });
            }
        });
        t.setName("thread_query_book");
        t.start();
    }
    
    /**
     * Returns at once for a null or empty list, and the callback is then not called. Everything up
     * to the request runs on the caller's thread.
     */
    public static void checkUpdates(final Activity activity, ArrayList<QReaderBookInfo> books,
            final UpdatesCheckedCallback callback) {
        if (books == null || books.size() == 0) {
            return;
        }
        
        String url = ApiUrls.checkUpdateUrl;
        String appKey = ApiParams.buildParams(activity);
        String data = "";
        // Example: books with ids 12 and 34 and mExtR1 values 5 and 7 give "12:5,34:7,". Null
        // entries are skipped, and the trailing comma is kept.
        for (int i = 0; i < books.size(); i++) {
            QReaderBookInfo info = books.get(i);
            if (info != null) {
                data += info.mBookId + ":" + info.mExtR1 + ",";
            }
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", data);
        ApiRequest.requestWithToast(activity, url, appKey, params, new ResultCallback() {
            @Override
            public void callBack(BaseResult result) {
                // A null result or empty data means no parsing and no callback. A parse error is
                // printed and the callback still fires.
                if (result != null && !TextUtils.isEmpty(result.data)) {
                    try {
                        Type type = new TypeToken<ArrayList<QReaderCheckUpInfo>>() {
                        }.getType();
                        ArrayList<QReaderCheckUpInfo> checkUpInfos = new Gson().fromJson(result.data, type);
                        if (checkUpInfos != null && checkUpInfos.size() > 0) {
                            for (int i = 0; i < checkUpInfos.size(); i++) {
                                BookDao.updateCheckUpInfo(1, checkUpInfos.get(i));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    if(callback!=null)
                    {
                        callback.onUpdatesChecked();
                    }
                }
            }
        });
    }
    
    /**
     * Returns without a request and without calling back when no network is available.
     */
    public static void fetchRecommend(Activity activity, String bookId, final RecommendCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            return;
        }

        String url = ApiUrls.recommendBookUrl;
        String appKey = ApiParams.buildParams(activity);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("book_id", bookId);
        ApiRequest.requestWithToast(activity, url, appKey, params, new ResultCallback() {
            @Override
            public void callBack(BaseResult result) {
                // The callback gets null when the JSON fails to parse, but it is not called at all
                // for a null result or empty data.
                if (result != null && !TextUtils.isEmpty(result.data)) {
                    ArrayList<RecommendBook> recommends = null;
                    try {
                        Type type = new TypeToken<ArrayList<RecommendBook>>() {
                        }.getType();
                        recommends = new Gson().fromJson(result.data, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (callback != null) {
                        callback.result(recommends);
                    }
                }
            }
        });
    }
}
