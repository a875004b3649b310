/*
 * Opens a book in the reader, fetching whatever is not cached first. openBook and
 * openBookFromStart pick a start chapter and offset, then use the cached chapter list or download
 * it; BookDownloadCallback feeds a fresh list into loadChapter. loadChapter (and openChapter) open
 * a chapter file already on disk, or ask for its pay status; PayStatusCallback then downloads the
 * content or opens the paid-chapter reader, and ChapterDownloadCallback starts the reader once the
 * file exists. DownloadRegistry.runningKeys is shared by all of them: a key is added before each
 * download and removed in its callback, and new downloads are refused at 10 keys.
 */
package com.quaberio.yujian.reader.app.home.page;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.bean.QReaderBookLastRead;
import com.quaberio.yujian.reader.bean.QReaderChapInfo;
import com.quaberio.yujian.reader.bean.QReaderChapListInfo;
import com.quaberio.yujian.reader.bean.QReaderChapPayStatus;
import com.quaberio.yujian.reader.db.BookDao;
import com.quaberio.yujian.reader.db.LastReadDao;
import com.quaberio.yujian.reader.download.DownloadManager;
import com.quaberio.yujian.reader.download.DownloadRegistry;
import com.quaberio.yujian.reader.reader.HReaderBookActivity;
import com.quaberio.yujian.reader.reader.ChapterCacheUtils;
import com.quaberio.yujian.reader.utils.DialogUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.NetworkUtils;

import java.io.File;

public class BookReaderLauncher {

	/**
	 * Opens a given chapter from a chapter list the caller already holds, with the same steps as
	 * loadChapter but always showing the progress dialog before the pay check. The list must not
	 * be empty, because its last entry is read to set mChapIdlast: with 5 chapters, currentItem is
	 * 4. A chapId of -1 means the first chapter in the list.
	 */
	public static void openChapter(QReaderBaseActivity activity, QReaderBookInfo info, QReaderChapListInfo chapList, int chapId, int offset) {
		String bookId = info.mBookId;
		final int currentItem = chapList.getChapterinfos().size() - 1;
		info.mChapIdlast = chapList.getChapterByListId(currentItem).getChapId();
		// ---书架加入最近
		QReaderBookInfo localInfo = BookDao.getBook(bookId);
		// A book not yet in the database is inserted with its add time and last-open time set to
		// the same current time. A known book is updated, so the new mChapIdlast is saved either
		// way.
		if (localInfo == null) {
			info.mLastOpenTime = info.mAddTime = java.lang.System.currentTimeMillis();
			BookDao.insertBook(info);
		} else {
			BookDao.updateBook(info);
		}
		if (chapId == -1) {
			chapId = chapList.getChapterByListId(0).getChapId();
		}

		// 跳转
		String chapFilePath = ChapterCacheUtils.chapterFilePath(bookId, chapId + "");
		File file = new File(chapFilePath);
		if (file.exists()) {
			activity.hideProgressDialog();
			// 章节内容已存在，直接打开
			QReaderChapInfo chapInfo = chapList.getByChapterId(chapId);
			String chapName = "";
			if (chapInfo != null) {
				chapName = chapInfo.getChapName();
			}
			HReaderBookActivity.startReader(activity, info, bookId, chapId, chapName, offset);
		} else {
			// Checked only when the chapter file is missing, so cached chapters still open
			// offline.
			if (!NetworkUtils.isNetworkAvailable(QReaderApplication.appContext)) {
				activity.hideProgressDialog();
				activity.showShort("网络错误，请检查网络是否连接");
				return;
			}

			// The chapter must be in the list, because its VIP flag is passed to the pay check.
			QReaderChapInfo chapInfo = chapList.getByChapterId(chapId);
			if (chapInfo == null) {
				activity.hideProgressDialog();
				activity.showShort("章节列表获取失败，请重试！");
				return;
			}

			activity.showProgressDialog("加载中...");
			DownloadManager.checkChapPay(activity, bookId, chapId, chapInfo.getIsVIP(), new PayStatusCallback(activity, info, chapList, chapId, offset));
		}
	}

	/**
	 * Unlike openBook, this prefers the book's mStartChapId at offset 0 and falls back to the
	 * last-read position only when mStartChapId is 1 or lower. If neither applies, chapId stays
	 * -1, which later means the first chapter. For example, mStartChapId 12 opens chapter 12 at
	 * offset 0 even if the book was last read in chapter 30.
	 */
	public static void openBookFromStart(QReaderBaseActivity activity, QReaderBookInfo info) {
		String bookId = info.mBookId;
		int chapId = -1;
		int chapOffset = 0;
		QReaderBookLastRead lastRead = LastReadDao.getLastReadByBook(bookId);
		if (info.mStartChapId > 1) {
			chapId = info.mStartChapId;
			chapOffset = 0;
		} else if (lastRead != null) {
			chapId = lastRead.mChapId;
			chapOffset = lastRead.mLastOffSet;
		}

		QReaderChapListInfo chapList = ChapterCacheUtils.loadChapterList(bookId);

		if (ChapterCacheUtils.hasChapters(chapList)) {
			loadChapter(activity, info, chapList, chapId, chapOffset, true);
		} else {
			if (!NetworkUtils.isNetworkAvailable(QReaderApplication.appContext)) {
				DialogUtils.showToast(activity, "网络错误，请检查网络是否连接", Toast.LENGTH_SHORT);
				return;
			}

			// The cap counts both book keys and "_downloadChap" keys, so 10 running downloads of
			// either kind block a new chapter-list download.
			if (DownloadRegistry.runningKeys.size() >= 10) {
				DialogUtils.showToast(activity, "正在下载...", Toast.LENGTH_SHORT);
				LogUtils.logError("dalongTest", "图书下载过多请耐心等待");
				return;
			}
			if (DownloadRegistry.runningKeys.contains(bookId)) {
				DialogUtils.showToast(activity, "正在下载...", Toast.LENGTH_SHORT);
				LogUtils.logError("dalongTest", "图书章节目录下载中请耐心等待");
				return;
			}

			activity.showProgressDialog("加载中...");
			// Cached chapter files for the book are deleted before a new list download. The key is
			// then added, and BookDownloadCallback removes it when the download ends.
			ChapterCacheUtils.deleteChapterFiles(bookId);

			DownloadRegistry.runningKeys.add(bookId);
			DownloadManager.downloadChapList(activity, info, false, new BookDownloadCallback(activity, info, chapId, chapOffset));
		}
	}

	/**
	 * Resumes from the last-read chapter and offset, or from chapId -1 (the first chapter) when
	 * there is none. A pending update with network access forces a new chapter-list download even
	 * when a list is cached. Otherwise the cached list is used, and a download happens only if no
	 * list is cached.
	 */
	public static void openBook(QReaderBaseActivity activity, QReaderBookInfo info) {
		String bookId = info.mBookId;
		int chapId = -1;
		int chapOffset = 0;
		QReaderBookLastRead lastRead = LastReadDao.getLastReadByBook(bookId);
		if (lastRead != null) {
			chapId = lastRead.mChapId;
			chapOffset = lastRead.mLastOffSet;
		}

		int hasUpdate = info.mHasUpdate;
		boolean hasNetwork = NetworkUtils.isNetworkAvailable(QReaderApplication.appContext);

		// Without network, a book flagged as updated falls through to the cached list, so it can
		// still be read offline.
		if (hasUpdate > 0 && hasNetwork) {
			// 有更新，重新下载章节列表
			info.mHasUpdate = 0;
			BookDao.updateHasUpdate(bookId, 0);
			// 更新书架
			Intent intent = new Intent(activity.getPackageName() + "BookShelfBoradCastReceiver_UpdateBookShelf");
			activity.sendBroadcast(intent);

			if (DownloadRegistry.runningKeys.size() >= 10) {
				activity.showShort("正在下载...");
				return;
			}
			if (DownloadRegistry.runningKeys.contains(bookId)) {
				activity.showShort("正在下载...");
				return;
			}

			activity.showProgressDialog("加载中...");
			ChapterCacheUtils.deleteChapterFiles(bookId);

			DownloadRegistry.runningKeys.add(bookId);
			DownloadManager.downloadChapList(activity, info, false, new BookDownloadCallback(activity, info, chapId, chapOffset));
		} else {
			QReaderChapListInfo chapList = ChapterCacheUtils.loadChapterList(bookId);
			boolean hasChapter = ChapterCacheUtils.hasChapters(chapList);

			if (hasChapter) {
				loadChapter(activity, info, chapList, chapId, chapOffset, true);
			} else {
				if (!hasNetwork) {
					activity.showShort("网络错误，请检查网络是否连接");
					return;
				}

				if (DownloadRegistry.runningKeys.size() >= 10) {
					activity.showShort("正在下载...");
					return;
				}

				if (DownloadRegistry.runningKeys.contains(bookId)) {
					activity.showShort("正在下载...");
					return;
				}

				activity.showProgressDialog("加载中...");
				ChapterCacheUtils.deleteChapterFiles(bookId);

				DownloadRegistry.runningKeys.add(bookId);
				// 章节列表本地不存在，下载章节列表
				DownloadManager.downloadChapList(activity, info, false, new BookDownloadCallback(activity, info, chapId, chapOffset));
			}
		}
	}

	/**
	 * Downloads the chapter list and reports only to the callback; it never opens the reader. It
	 * shows no progress dialog of its own but hides the caller's dialog on every early exit and on
	 * failure. On success the dialog is left for the callback to handle. It passes true as the
	 * third argument of downloadChapList, where the other callers pass false.
	 */
	public static void ensureChapterList(final QReaderBaseActivity activity, final QReaderBookInfo info, final LoadCallback callback) {
		if (!NetworkUtils.isNetworkAvailable(QReaderApplication.appContext)) {
			activity.hideProgressDialog();
			activity.showShort("网络错误，请检查网络是否连接");
			return;
		}

		if (DownloadRegistry.runningKeys.size() >= 10) {
			activity.hideProgressDialog();
			DialogUtils.showToast(activity, "正在下载...", Toast.LENGTH_SHORT);
			return;
		}
		if (DownloadRegistry.runningKeys.contains(info.mBookId)) {
			activity.hideProgressDialog();
			DialogUtils.showToast(activity, "正在下载...", Toast.LENGTH_SHORT);
			return;
		}

		DownloadRegistry.runningKeys.add(info.mBookId);
		DownloadManager.downloadChapList(activity, info, true, new DownloadManager.BookDownloadListener() {
			@Override
			public void onBookDone(int state) {
				// The key is removed first, whatever the result, so the book can be requested
				// again later.
				DownloadRegistry.runningKeys.remove(info.mBookId);
				if (state == DownloadManager.STATE_OK) {
					callback.onSuccess();
				} else if (state == DownloadManager.STATE_FAILED) {
					activity.hideProgressDialog();
					// Only STATE_FAILED deletes the partly cached files; STATE_LIST_FAILED leaves
					// them in place.
					ChapterCacheUtils.deleteChapterFiles(info.mBookId);
					Toast.makeText(activity, "章节列表获取失败，请重试！", Toast.LENGTH_SHORT).show();
					callback.onFailure();
				} else if (state == DownloadManager.STATE_LIST_FAILED) {
					activity.hideProgressDialog();
					Toast.makeText(activity, "章节列表获取失败，请重试！", Toast.LENGTH_SHORT).show();
					callback.onFailure();
				}
			}
		});
	}

	/**
	 * 显示章节内容
	 */
	private static void loadChapter(QReaderBaseActivity activity, QReaderBookInfo info, QReaderChapListInfo chapList, int chapId, int chapOffset,
			boolean showProgressDialog) {
		String bookId = info.mBookId;
		// ---书架加入最近
		final int currentItem = chapList.getChapterinfos().size() - 1;
		info.mChapIdlast = chapList.getChapterByListId(currentItem).getChapId();
		QReaderBookInfo localInfo = BookDao.getBook(bookId);
		if (localInfo == null) {
			info.mLastOpenTime = info.mAddTime = java.lang.System.currentTimeMillis();
			BookDao.insertBook(info);
		} else {
			BookDao.updateBook(info);
		}

		// -1 is the no-position marker that the open methods pass on; index 0 of the list is the
		// first chapter.
		if (chapId == -1) {
			// 首次进入
			chapId = chapList.getChapterByListId(0).getChapId();
		}

		// 跳转
		String chapFilePath = ChapterCacheUtils.chapterFilePath(bookId, chapId + "");
		File file = new File(chapFilePath);
		if (file.exists()) {
			activity.hideProgressDialog();
			// 章节内容已存在，直接打开
			QReaderChapInfo chapInfo = chapList.getByChapterId(chapId);
			String chapName = "";
			if (chapInfo != null) {
				chapName = chapInfo.getChapName();
			}

			HReaderBookActivity.startReader(activity, info, bookId, chapId, chapName, chapOffset);

		} else {
			if (!NetworkUtils.isNetworkAvailable(QReaderApplication.appContext)) {
				activity.hideProgressDialog();
				activity.showShort("网络错误，请检查网络是否连接");
				return;
			}

			QReaderChapInfo chapInfo = chapList.getByChapterId(chapId);
			if (chapInfo == null) {
				activity.hideProgressDialog();
				activity.showShort("章节列表获取失败，请重试！");
				return;
			}

			// BookDownloadCallback passes false because the dialog is already showing from the
			// list download.
			if (showProgressDialog) {
				activity.showProgressDialog("加载中...");
			}

			// The pay check runs before any content download, and PayStatusCallback chooses what
			// happens next.
			DownloadManager.checkChapPay(activity, bookId, chapId, chapInfo.getIsVIP(), new PayStatusCallback(activity, info, chapList, chapId, chapOffset));
		}
	}

	/**
	 * 章节内容完成
	 */
	private static class ChapterDownloadCallback implements DownloadManager.ChapDownloadListener {

		/**
		 * These fields are set only by the constructor, so their default values are always
		 * overwritten.
		 */
		private QReaderBookInfo info = null;
		private QReaderChapListInfo chapList = null;
		private int chapId = 1;
		private int chapOffset = 0;

		private QReaderBaseActivity activity;

		public ChapterDownloadCallback(QReaderBaseActivity activity, QReaderBookInfo info, QReaderChapListInfo chapList, int chapId, int chapOffset) {
			this.activity = activity;
			this.info = info;
			this.chapList = chapList;
			this.chapId = chapId;
			this.chapOffset = chapOffset;
		}

		@Override
		public void onChapDone(int state) {
			// The dialog is hidden first because every result below ends the loading flow.
			activity.hideProgressDialog();

			String bookId = info.mBookId;
			// This removes the "_downloadChap" key that PayStatusCallback added before the
			// download.
			DownloadRegistry.runningKeys.remove(bookId + "_downloadChap");
			if (state == DownloadManager.STATE_OK) {
				String chapFilePath = ChapterCacheUtils.chapterFilePath(bookId, chapId + "");
				File file = new File(chapFilePath);
				// A STATE_OK result still counts as a failure if the expected chapter file is not
				// on disk.
				if (file.exists()) {
					QReaderChapInfo chapInfo = chapList.getByChapterId(chapId);
					String chapName = "";
					if (chapInfo != null) {
						chapName = chapInfo.getChapName();
					}
					HReaderBookActivity.startReader(activity, info, bookId, chapId, chapName, chapOffset);
				} else {
					activity.showShort("章节内容获取失败，请重试！");
				}
			} else if (state == DownloadManager.STATE_FAILED) {
				activity.showShort("章节内容获取失败，请重试！");
			} else if (state == DownloadManager.STATE_LIST_FAILED) {
				activity.showShort("章节列表获取失败，请重试！");
			}
		}
	}

	/**
	 * 章节付费信息完成
	 */
	private static class PayStatusCallback implements DownloadManager.PayStatusListener {

		private QReaderBookInfo info = null;
		private QReaderChapListInfo chapList = null;
		private int chapId = 1;
		private int chapOffset = 0;

		private QReaderBaseActivity activity;

		public PayStatusCallback(QReaderBaseActivity activity, QReaderBookInfo info, QReaderChapListInfo chapList, int chapId, int chapOffset) {
			this.activity = activity;
			this.info = info;
			this.chapList = chapList;
			this.chapId = chapId;
			this.chapOffset = chapOffset;
		}

		@Override
		public void onStatus(QReaderChapPayStatus status) {
			String bookId = info.mBookId;
			if (status != null) {
				if (status.mStatus == 0) {
					// 可下载：下载章节内容后进入阅读界面
					if (DownloadRegistry.runningKeys.size() >= 10) {
						activity.hideProgressDialog();
						activity.showShort("正在下载...");
						return;
					}
					// Only one content download per book at a time: the key is the book id plus
					// "_downloadChap", so it never clashes with the chapter-list key, which is the
					// bare book id.
					if (DownloadRegistry.runningKeys.contains(bookId + "_downloadChap")) {
						activity.hideProgressDialog();
						activity.showShort("正在下载...");
						return;
					}

					String url = "";
					if (!TextUtils.isEmpty(status.mRes)) {
						url = status.mRes;
					}

					// An empty or null mRes leaves url empty, so no key is added and no download
					// starts.
					if (!TextUtils.isEmpty(url)) {
						DownloadRegistry.runningKeys.add(bookId + "_downloadChap");
						DownloadManager.downloadChap(activity, bookId, chapId, url, new ChapterDownloadCallback(activity, info, chapList, chapId, chapOffset));
					} else {
						activity.hideProgressDialog();
						activity.showShort("下载地址有误，请稍后重试！");
					}
				} else {
					activity.hideProgressDialog();
					// 不可下载，进入阅读界面提示用户付费
					QReaderChapInfo chapInfo = chapList.getByChapterId(chapId);
					String chapName = "";
					if (chapInfo != null) {
						chapName = chapInfo.getChapName();
					}
					// The chapter name falls back to an empty string when the chapter is not in
					// the list.
					HReaderBookActivity.startReaderVip(activity, info, bookId, chapId, chapName, chapOffset, true);
				}

			} else {
				activity.hideProgressDialog();
				activity.showShort("系统繁忙，请稍后重试！");
			}
		}

	}

	/* 下载章节列表 */
	private static class BookDownloadCallback implements DownloadManager.BookDownloadListener {

		private QReaderBookInfo info = null;
		private int chapId = -1;
		private int chapOffset = 0;

		private QReaderBaseActivity activity;

		public BookDownloadCallback(QReaderBaseActivity activity, QReaderBookInfo info, int chapId, int chapOffset) {
			this.activity = activity;
			this.info = info;
			this.chapId = chapId;
			this.chapOffset = chapOffset;
		}

		@Override
		public void onBookDone(int state) {
			String bookId = info.mBookId;
			DownloadRegistry.runningKeys.remove(bookId);
			if (state == DownloadManager.STATE_OK) {
				QReaderChapListInfo chapList = ChapterCacheUtils.loadChapterList(bookId);
				// A list that loads but holds no chapters is treated as a failed download, and its
				// files are deleted. A null list falls through to the hasChapters check below.
				if (chapList != null && (chapList.getChapterinfos() == null || chapList.getChapterinfos().size() == 0)) {
					activity.hideProgressDialog();
					ChapterCacheUtils.deleteChapterFiles(bookId);
					activity.showShort("章节列表获取失败，请重试！");
					return;
				}

				if (ChapterCacheUtils.hasChapters(chapList)) {
					// The start position from the opener is passed on here, so a resumed book
					// reaches its saved chapter after the list download.
					loadChapter(activity, info, chapList, chapId, chapOffset, false);
				} else {
					activity.hideProgressDialog();
					ChapterCacheUtils.deleteChapterFiles(bookId);
					activity.showShort("章节列表获取失败，请重试！");
				}
			} else if (state == DownloadManager.STATE_FAILED) {
				activity.hideProgressDialog();
				ChapterCacheUtils.deleteChapterFiles(bookId);
				activity.showShort("章节列表获取失败，请重试！");
			} else if (state == DownloadManager.STATE_LIST_FAILED) {
				activity.hideProgressDialog();
				activity.showShort("章节列表获取失败，请重试！");
			}
		}
	}

	/**
	 * Used by ensureChapterList: onSuccess runs after a good list download, and onFailure after
	 * either failure state has shown its message.
	 */
	public interface LoadCallback {
		void onSuccess();

		void onFailure();
	}
}
