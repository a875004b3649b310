/*
 * Runs the network side of reading. downloadChapList fetches and checks a book's chapter list,
 * checkChapPay asks whether a chapter may be read and where its text is, and downloadChap stores
 * the text from that address. downloadChapsAdvance chains these steps per chapter, one at a time:
 * each finished step calls prefetchFrom for the next index. Results are reposted to the main
 * thread through one Handler. Files are written to a temporary path and moved into place, so a
 * fetch that fails before the move leaves the stored file as it was.
 */
package com.quaberio.yujian.reader.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quaberio.yujian.reader.app.ApiRequest;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.ResultCallback;
import com.quaberio.yujian.reader.bean.BaseResult;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.bean.QReaderChapListInfo;
import com.quaberio.yujian.reader.bean.QReaderChapPayStatus;
import com.quaberio.yujian.reader.config.ApiUrls;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.net.HttpHelper;
import com.quaberio.yujian.reader.reader.ChapterCacheUtils;
import com.quaberio.yujian.reader.reader.ChapterListParser;
import com.quaberio.yujian.reader.utils.ApiParams;
import com.quaberio.yujian.reader.utils.FileUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches chapter lists, chapter pay states and chapter texts into the cache that ChapterCacheUtils
 * reads. Every listener is called on the UI thread. The caller keeps the DownloadRegistry key of a
 * download, except downloadChapsAdvance, which removes its own key.
 */
public class DownloadManager {

	/** The answer could not be had or stored (a chapter list: the stored list is bad, drop it). */
	public static final int STATE_FAILED = 0;
	public static final int STATE_OK = 1;
	/** A chapter list failure that leaves the stored data alone (no answer, or no list for the chapter). */
	public static final int STATE_LIST_FAILED = 2;

	/**
	 * Bound to the main looper, so every post runs on the UI thread, whatever thread the network
	 * callback used.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface BookDownloadListener {
		void onBookDone(int state);
	}

	public interface ChapDownloadListener {
		void onChapDone(int state);
	}

	/**
	 * status is null when the pay check gave no usable answer. Otherwise mStatus 0 means the text
	 * may be fetched from mRes, 1 that the chapter does not exist, any other value that it must be
	 * bought first.
	 */
	public interface PayStatusListener {
		void onStatus(QReaderChapPayStatus status);
	}

	/**
	 * Fetches the book's chapter list (ApiUrls.chapterUrl) and stores it at
	 * PathUtils.getBookChapterInfoPath with the book's ok flag. With refresh false, a stored list
	 * that has the ok flag and chapters is reported as done without asking the server.
	 */
	public static void downloadChapList(Activity activity, QReaderBookInfo info, boolean refresh, final BookDownloadListener listener) {
		final String bookId = info.mBookId;
		if (!refresh && ChapterCacheUtils.cacheExists(bookId) && ChapterCacheUtils.hasChapters(ChapterCacheUtils.loadChapterList(bookId))) {
			// Even the cached case posts instead of calling the listener directly, so the listener
			// never runs inside this call.
			postBookDone(listener, STATE_OK);
			return;
		}
		String params = ApiParams.buildParams(QReaderApplication.appContext);
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("book_id", bookId);
		ApiRequest.requestWithToast(activity, ApiUrls.chapterUrl, params, extra, new ResultCallback() {
			@Override
			public void callBack(BaseResult result) {
				// A null result or empty data leaves the stored list alone and reports
				// STATE_LIST_FAILED; data that cannot be stored reports STATE_FAILED.
				if (result == null || TextUtils.isEmpty(result.data)) {
					postBookDone(listener, STATE_LIST_FAILED);
					return;
				}
				postBookDone(listener, storeChapterList(bookId, result.data) ? STATE_OK : STATE_FAILED);
			}
		});
	}

	/**
	 * Writes the list to the tmp path first and moves it into the book directory only when it
	 * parses, then writes the ok flag.
	 */
	private static boolean storeChapterList(String bookId, String json) {
		try {
			// The list is parsed only to check it. A null parse means the JSON is not a usable
			// chapter list, and nothing is written.
			if (ChapterListParser.parseChapterList(json) == null) {
				LogUtils.logError("download", "chapter list does not parse, book " + bookId);
				return false;
			}
			String tmpPath = PathUtils.getTmpChapterInfoPath(bookId);
			String listPath = PathUtils.getBookChapterInfoPath(bookId);
			// Writing to the tmp path first means a failed write leaves the stored list untouched.
			writeText(tmpPath, json);
			FileUtils.moveFile(tmpPath, listPath, true);
			// The move is judged by checking for the file afterwards, since the return of moveFile
			// is not used.
			if (!new File(listPath).isFile()) {
				return false;
			}
			// The ok flag is an empty file written last, only after the list is in place.
			writeText(PathUtils.getBookOkFlagPath(bookId), "");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void writeText(String path, String text) throws Exception {
		File file = new File(path);
		// mkdirs creates the directory on first use. Its result is not checked; if it fails, the
		// FileOutputStream below throws.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The text is written as UTF-8 bytes. An empty text gives an empty file, which is how
			// the ok flag is made.
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Asks the pay check (ApiUrls.chapterInfoUrl) whether the chapter may be read. The user's
	 * auto-buy setting goes along, so the server may buy the chapter on the way.
	 */
	public static void checkChapPay(Activity activity, String bookId, int chapId, int isVip, final PayStatusListener listener) {
		// Takes the toast request path; only prefetching uses the silent one.
		requestPayStatus(activity, bookId, chapId, isVip, AppPreferences.isAutoBuy(), false, listener);
	}

	private static void requestPayStatus(Activity activity, final String bookId, final int chapId, final int isVip, boolean autoBuy,
			boolean silent, final PayStatusListener listener) {
		String params = ApiParams.buildParams(QReaderApplication.appContext);
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("book_id", bookId);
		extra.put("chapter_id", "" + chapId);
		extra.put("is_vip", "" + isVip);
		// Sending "1" passes the user's auto-buy choice on to the server; prefetching always sends
		// "0".
		extra.put("auto_buy", autoBuy ? "1" : "0");
		ResultCallback callback = new ResultCallback() {
			@Override
			public void callBack(BaseResult result) {
				// Parsing happens on the callback's thread, and only the finished status is
				// posted. A null status also reaches the listener.
				final QReaderChapPayStatus status = parsePayStatus(result, bookId, chapId, isVip);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onStatus(status);
					}
				});
			}
		};
		// silent picks requestRaw instead of requestWithToast; only prefetchFrom passes true.
		if (silent) {
			ApiRequest.requestRaw(activity, ApiUrls.chapterInfoUrl, params, extra, callback);
		} else {
			ApiRequest.requestWithToast(activity, ApiUrls.chapterInfoUrl, params, extra, callback);
		}
	}

	/**
	 * data holds {"status", "res" (the text's address), "msg", "book_id", "chapter_id", "is_vip",
	 * "charge_type", "charge_desc", "price"}; "status" is required.
	 */
	private static QReaderChapPayStatus parsePayStatus(BaseResult result, String bookId, int chapId, int isVip) {
		if (result == null || TextUtils.isEmpty(result.data)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result.data);
			QReaderChapPayStatus status = new QReaderChapPayStatus();
			// getInt throws when status is missing or not numeric, and the catch turns that into a
			// null status.
			status.mStatus = json.getInt("status");
			status.mRes = json.optString("res", "");
			// msg falls back to the response's msg, and to an empty string when that is null too.
			status.msg = json.optString("msg", result.msg == null ? "" : result.msg);
			// Missing ids fall back to the values that were asked for, so a status always names a
			// chapter.
			status.mBookId = json.optString("book_id", bookId);
			status.mChapId = json.optInt("chapter_id", chapId);
			status.mIsVIP = json.optInt("is_vip", isVip);
			status.chargeType = json.optString("charge_type", "");
			status.chargeDesc = json.optString("charge_desc", "");
			// price is read as a double and is 0 when absent.
			status.price = json.optDouble("price", 0);
			return status;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fetches the chapter text from url on a worker thread and stores it at
	 * ChapterCacheUtils.chapterFilePath. Reports STATE_LIST_FAILED when the book's chapter list is
	 * no longer cached.
	 */
	public static void downloadChap(Activity activity, final String bookId, final int chapId, final String url, final ChapDownloadListener listener) {
		// Only the application context is handed to the worker thread.
		final Context context = activity.getApplicationContext();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final int state;
				// The list is reloaded on the worker thread. If the stored list has been dropped
				// or has no chapters, nothing is fetched and the result is STATE_LIST_FAILED.
				if (!ChapterCacheUtils.hasChapters(ChapterCacheUtils.loadChapterList(bookId))) {
					state = STATE_LIST_FAILED;
				} else {
					state = fetchChapter(context, bookId, chapId, url) ? STATE_OK : STATE_FAILED;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onChapDone(state);
					}
				});
			}
		});
		thread.setName("downloadChapThread");
		thread.start();
	}

	/**
	 * Downloads into the tmp copy first, so a broken download never replaces a chapter file.
	 */
	private static boolean fetchChapter(Context context, String bookId, int chapId, String url) {
		String tmpPath = ChapterCacheUtils.chapterBackupPath(bookId, "" + chapId);
		String chapPath = ChapterCacheUtils.chapterFilePath(bookId, "" + chapId);
		// A tmp file left by an earlier failed run is removed first, so its bytes cannot count as
		// this download.
		FileUtils.deleteFile(tmpPath);
		String saved = HttpHelper.downloadFile(context, tmpPath, url);
		// A null from downloadFile or an empty file both count as failure: the tmp file is removed
		// and the stored chapter stays.
		if (saved == null || new File(tmpPath).length() == 0) {
			LogUtils.logError("download", "chapter download failed: " + url);
			FileUtils.deleteFile(tmpPath);
			return false;
		}
		FileUtils.moveFile(tmpPath, chapPath, true);
		// Success means the chapter file exists after the move.
		return new File(chapPath).isFile();
	}

	/**
	 * Silently stores the listed chapters (ids 1..chapterSize, not yet cached) that the pay check
	 * lets through without buying, i.e. free or already bought ones, one after another. Removes
	 * bookId + "_downloadChap_advance" from the registry when done.
	 */
	public static void downloadChapsAdvance(Activity activity, QReaderChapListInfo chapList, String bookId, int[] chapIds, int chapterSize) {
		// Starts the chain at index 0. Each step runs only after the previous one has reported, so
		// at most one pay check or download of this chain is in flight at a time.
		prefetchFrom(activity, chapList, bookId, chapIds, 0, chapterSize);
	}

	private static void prefetchFrom(final Activity activity, final QReaderChapListInfo chapList, final String bookId, final int[] chapIds,
			final int index, final int chapterSize) {
		// Past the last id, the chain ends and frees the registry key; this is the only place the
		// key is removed.
		if (index >= chapIds.length) {
			DownloadRegistry.runningKeys.remove(bookId + "_downloadChap_advance");
			return;
		}
		final int chapId = chapIds[index];
		// Ids outside 1..chapterSize, ids not in the list, and chapters already on disk are
		// skipped without a request. For example, chapterSize 10 and chapIds {0, 3, 11} leave only
		// 3 to check. A null chapList skips every id and just ends the chain.
		if (chapId < 1 || chapId > chapterSize || chapList == null || chapList.getByChapterId(chapId) == null
				|| new File(ChapterCacheUtils.chapterFilePath(bookId, "" + chapId)).exists()) {
			prefetchFrom(activity, chapList, bookId, chapIds, index + 1, chapterSize);
			return;
		}
		int isVip = chapList.getByChapterId(chapId).getIsVIP();
		// auto_buy is false, so a background check never asks the server to buy a chapter.
		requestPayStatus(activity, bookId, chapId, isVip, false, true, new PayStatusListener() {
			@Override
			public void onStatus(QReaderChapPayStatus status) {
				// Only status 0 with an address is fetched. A failed check, a chapter that must be
				// bought, or a missing chapter moves on to the next id.
				if (status == null || status.mStatus != 0 || TextUtils.isEmpty(status.mRes)) {
					prefetchFrom(activity, chapList, bookId, chapIds, index + 1, chapterSize);
					return;
				}
				downloadChap(activity, bookId, chapId, status.mRes, new ChapDownloadListener() {
					@Override
					public void onChapDone(int state) {
						// The chain continues whatever the download state, so one failed chapter
						// does not stop the rest.
						LogUtils.logError("download", "prefetched chapter " + chapId + " state " + state);
						prefetchFrom(activity, chapList, bookId, chapIds, index + 1, chapterSize);
					}
				});
			}
		});
	}

	/**
	 * Every BookDownloadListener call goes through here, so onBookDone always runs on the UI
	 * thread.
	 */
	private static void postBookDone(final BookDownloadListener listener, final int state) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBookDone(state);
			}
		});
	}
}
