/*
 * Maps shelf books to rows of book_info through the shared database connection. toValues turns a
 * QReaderBookInfo into column values for insert and full update, and readBook turns a cursor row
 * back into one. The small update methods change a few columns of the row found by book_id. Rows
 * are always matched by book_id text, never by _id. Every call fetches the writable database from
 * QReaderApplication.database, so that must be set up before any call.
 */
package com.quaberio.yujian.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.bean.QReaderCheckUpInfo;
import com.quaberio.yujian.reader.utils.LogUtils;

import java.util.ArrayList;

/**
 * 书架书籍信息存储表. Columns mirror QReaderBookInfo. Errors are only printed: queries then give
 * null and writes have no effect.
 */
public class BookDao {
	public static final String TABLE_NAME = "book_info";
	/**
	 * Column names are shared by createTableSql, toValues and readBook. An existing table keeps
	 * its old names, because the CREATE only runs when the table is missing.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_BOOK_ID = "book_id";
	public static final String COLUMN_CHAP_ID_LAST = "chap_id_last";
	public static final String COLUMN_BOOK_NAME = "book_name";
	public static final String COLUMN_BOOK_AUTHOR = "book_author";
	public static final String COLUMN_BOOK_PUBLISH = "book_publish";
	public static final String COLUMN_FILE_TYPE = "file_type";
	public static final String COLUMN_BOOK_TYPE = "book_type";
	public static final String COLUMN_BOOK_TYPE2 = "book_type2";
	public static final String COLUMN_BOOK_TYPE3 = "book_type3";
	public static final String COLUMN_COVER_URL = "cover_url";
	public static final String COLUMN_BOOK_DES = "book_des";
	public static final String COLUMN_KEY_WORDS = "key_words";
	public static final String COLUMN_ADD_TIME = "add_time";
	public static final String COLUMN_LAST_OPEN_TIME = "last_open_time";
	public static final String COLUMN_BOOK_PATH = "book_path";
	public static final String COLUMN_COVER_PATH = "cover_path";
	public static final String COLUMN_HAS_UPDATE = "has_update";
	public static final String COLUMN_FINISH_FLAG = "finish_flag";
	public static final String COLUMN_WORD_COUNT = "word_count";
	public static final String COLUMN_WORDS = "words";
	public static final String COLUMN_BOOK_STATUS = "book_status";
	public static final String COLUMN_PRICE = "price";
	public static final String COLUMN_RELEASE_TIME = "release_time";
	public static final String COLUMN_UPDATE_TIME = "update_time";
	public static final String COLUMN_CHAP_URL = "chap_url";
	public static final String COLUMN_START_CHAP_ID = "start_chap_id";

	// exr1 holds the chapter count (mExtR1) that the update check sends and updateCheckUpInfo
	// renews.
	public static final String COLUMN_EXR1 = "exr1";
	/**
	 * exr2 to exr6 go out through toValues and come back through readBook as text; nothing in this
	 * class reads their values.
	 */
	public static final String COLUMN_EXR2 = "exr2";
	public static final String COLUMN_EXR3 = "exr3";
	public static final String COLUMN_EXR4 = "exr4";
	public static final String COLUMN_EXR5 = "exr5";
	public static final String COLUMN_EXR6 = "exr6";

	/**
	 * Builds "create table if not exists book_info (_id integer primary key autoincrement,book_id
	 * text,...);". QReaderDatabase runs it both on create and on upgrade.
	 */
	public static String createTableSql() {
		ArrayList<ColumnDef> columnDef = new ArrayList<ColumnDef>();
		columnDef.add(new ColumnDef(COLUMN_ID,
				"integer primary key autoincrement"));
		columnDef.add(new ColumnDef(COLUMN_BOOK_ID, "text"));
		columnDef.add(new ColumnDef(COLUMN_CHAP_ID_LAST, "integer"));
		columnDef.add(new ColumnDef(COLUMN_BOOK_NAME, "text"));
		columnDef.add(new ColumnDef(COLUMN_BOOK_AUTHOR, "text"));
		columnDef.add(new ColumnDef(COLUMN_BOOK_PUBLISH, "text"));
		columnDef.add(new ColumnDef(COLUMN_FILE_TYPE, "integer"));
		columnDef.add(new ColumnDef(COLUMN_BOOK_TYPE, "integer"));
		columnDef.add(new ColumnDef(COLUMN_BOOK_TYPE2, "text"));
		columnDef.add(new ColumnDef(COLUMN_BOOK_TYPE3, "text"));
		columnDef.add(new ColumnDef(COLUMN_COVER_URL, "text"));
		columnDef.add(new ColumnDef(COLUMN_BOOK_DES, "text"));
		columnDef.add(new ColumnDef(COLUMN_KEY_WORDS, "text"));
		columnDef.add(new ColumnDef(COLUMN_ADD_TIME, "integer"));
		columnDef.add(new ColumnDef(COLUMN_LAST_OPEN_TIME, "integer"));
		columnDef.add(new ColumnDef(COLUMN_BOOK_PATH, "text"));
		columnDef.add(new ColumnDef(COLUMN_COVER_PATH, "text"));
		columnDef.add(new ColumnDef(COLUMN_HAS_UPDATE, "integer"));
		columnDef.add(new ColumnDef(COLUMN_FINISH_FLAG, "integer"));
		columnDef.add(new ColumnDef(COLUMN_WORD_COUNT, "integer"));
		columnDef.add(new ColumnDef(COLUMN_WORDS, "text"));
		columnDef.add(new ColumnDef(COLUMN_BOOK_STATUS, "text"));
		columnDef.add(new ColumnDef(COLUMN_PRICE, "text"));
		columnDef.add(new ColumnDef(COLUMN_RELEASE_TIME, "text"));
		columnDef.add(new ColumnDef(COLUMN_UPDATE_TIME, "text"));
		columnDef.add(new ColumnDef(COLUMN_CHAP_URL, "text"));
		columnDef.add(new ColumnDef(COLUMN_START_CHAP_ID, "integer"));

		columnDef.add(new ColumnDef(COLUMN_EXR1, "text"));
		columnDef.add(new ColumnDef(COLUMN_EXR2, "text"));
		columnDef.add(new ColumnDef(COLUMN_EXR3, "text"));
		columnDef.add(new ColumnDef(COLUMN_EXR4, "text"));
		columnDef.add(new ColumnDef(COLUMN_EXR5, "text"));
		columnDef.add(new ColumnDef(COLUMN_EXR6, "text"));

		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append(TABLE_NAME).append(" (");
		int size = columnDef.size();
		for (int i = 0; i < size; i++) {
			ColumnDef cd = columnDef.get(i);
			if (cd != null) {
				sb.append(cd.name).append(" ").append(cd.type);
				// The comma goes between entries only, since a comma after the last column would
				// make the statement invalid.
				if (i != size - 1)
					sb.append(",");
			}
		}
		sb.append(");");
		return sb.toString();
	}

	/**
	 * Every book on the shelf, the most recently opened first. Returns null, not an empty list,
	 * when the table has no rows or the query throws.
	 */
	public static ArrayList<QReaderBookInfo> getAllBooks() {
		Cursor cursor = null;
		// The connection belongs to the shared helper and is not closed here; only the cursor is.
		SQLiteDatabase db = QReaderApplication.database.getDatabase();
		ArrayList<QReaderBookInfo> books = null;
		try {
			// All columns, ordered by last_open_time with the newest first. Books with equal times
			// come back in whatever order SQLite gives.
			cursor = db.query(TABLE_NAME, null, null, null, null, null,
					COLUMN_LAST_OPEN_TIME + " desc");
			if (cursor != null && cursor.getCount() > 0) {
				books = new ArrayList<QReaderBookInfo>();
				// The cursor starts before the first row, so moveToNext visits every row exactly
				// once.
				while (cursor.moveToNext()) {
					books.add(readBook(cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return books;
	}

	/**
	 * The stored book with this id, or null when it is not on the shelf or the query fails.
	 */
	public static QReaderBookInfo getBook(String bookid) {
		Cursor cursor = null;
		SQLiteDatabase db = QReaderApplication.database.getDatabase();
		QReaderBookInfo book = null;
		try {
			// String.valueOf turns a null bookid into the text "null", so a null id matches only a
			// row stored with that text instead of failing on a null bind argument.
			cursor = db.query(TABLE_NAME, null, COLUMN_BOOK_ID + "=?",
					new String[] { String.valueOf(bookid) }, null, null, null);
			// Only the first matching row is read. book_id has no unique constraint, so a second
			// row for the same id would be ignored here.
			if (cursor != null && cursor.moveToNext()) {
				book = readBook(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return book;
	}

	/**
	 * Same as getBook (the name QReaderJavascript calls).
	 */
	public static QReaderBookInfo findBook(String bookid) {
		return getBook(bookid);
	}

	/**
	 * Adds a row without checking for an existing one; callers look the book up with getBook
	 * first.
	 */
	public static void insertBook(QReaderBookInfo info) {
		try {
			SQLiteDatabase db = QReaderApplication.database.getDatabase();
			// toValues leaves out the two time columns, so insert adds them from the book object,
			// which the caller must have filled.
			ContentValues cv = toValues(info);
			cv.put(COLUMN_ADD_TIME, info.mAddTime);
			cv.put(COLUMN_LAST_OPEN_TIME, info.mLastOpenTime);
			// insert returns the new row id, or -1 when SQLite rejects the row; the result is only
			// logged.
			long result = db.insert(TABLE_NAME, null, cv);
			LogUtils.logError("devTest", "insert book:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the book's row with the given values. add_time and last_open_time are kept:
	 * insertBook sets them and markBookOpened renews the open time.
	 */
	public static void updateBook(QReaderBookInfo info) {
		try {
			SQLiteDatabase db = QReaderApplication.database.getDatabase();
			// update returns the number of rows changed. A result of 0 means the book is not
			// stored, and no row is created in that case.
			long result = db.update(TABLE_NAME, toValues(info), COLUMN_BOOK_ID + "=?",
					new String[] { String.valueOf(info.mBookId) });
			LogUtils.logError("devTest", "update book:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteBook(String bookid) {
		try {
			SQLiteDatabase db = QReaderApplication.database.getDatabase();
			// Removes every row with this book_id. This method touches no cached files of the
			// book.
			long result = db.delete(TABLE_NAME, COLUMN_BOOK_ID + "=?",
					new String[] { String.valueOf(bookid) });
			LogUtils.logError("devTest", "delete book result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the update flag (0 none, positive: the shelf shows the update badge).
	 */
	public static void updateHasUpdate(String bookid, int hasUpdate) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_HAS_UPDATE, hasUpdate);
		updateColumns(bookid, cv);
	}

	/**
	 * Stores one entry of the update check: the flag, and the new chapter count into exr1 so the
	 * next check sends it. An entry without a count leaves exr1 as it was.
	 */
	public static void updateCheckUpInfo(int hasUpdate, QReaderCheckUpInfo info) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_HAS_UPDATE, hasUpdate);
		if (!TextUtils.isEmpty(info.getmChaptNum())) {
			cv.put(COLUMN_EXR1, info.getmChaptNum());
		}
		// The row is found by the entry's book id, so a book no longer on the shelf updates no
		// row.
		updateColumns(info.getmBookId(), cv);
	}

	/**
	 * Records that the reader opened the book now, which moves it to the front of getAllBooks.
	 */
	public static void markBookOpened(String bookid) {
		ContentValues cv = new ContentValues();
		// Uses wall-clock milliseconds, the same value getAllBooks sorts on, so a change of the
		// device clock can reorder the shelf.
		cv.put(COLUMN_LAST_OPEN_TIME, System.currentTimeMillis());
		updateColumns(bookid, cv);
	}

	/**
	 * Shared by the partial updates: only the columns in cv change, and all others keep their
	 * stored values.
	 */
	private static void updateColumns(String bookid, ContentValues cv) {
		try {
			SQLiteDatabase db = QReaderApplication.database.getDatabase();
			long result = db.update(TABLE_NAME, cv, COLUMN_BOOK_ID + "=?",
					new String[] { String.valueOf(bookid) });
			LogUtils.logError("devTest", "update book " + bookid + ":" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Every column but _id, add_time and last_open_time.
	private static ContentValues toValues(QReaderBookInfo info) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_BOOK_ID, info.mBookId);
		cv.put(COLUMN_CHAP_ID_LAST, info.mChapIdlast);
		cv.put(COLUMN_BOOK_NAME, info.mBookName);
		cv.put(COLUMN_BOOK_AUTHOR, info.mBookAuthor);
		cv.put(COLUMN_BOOK_PUBLISH, info.mBookPublish);
		cv.put(COLUMN_FILE_TYPE, info.mFileType);
		cv.put(COLUMN_BOOK_TYPE, info.mBookType);
		cv.put(COLUMN_BOOK_TYPE2, info.mBookType2);
		cv.put(COLUMN_BOOK_TYPE3, info.mBookType3);
		cv.put(COLUMN_COVER_URL, info.mCoverURL);
		cv.put(COLUMN_BOOK_DES, info.mBookDes);
		cv.put(COLUMN_KEY_WORDS, info.mKeyWords);
		cv.put(COLUMN_BOOK_PATH, info.mBookPath);
		cv.put(COLUMN_COVER_PATH, info.mCoverPath);
		cv.put(COLUMN_HAS_UPDATE, info.mHasUpdate);
		cv.put(COLUMN_FINISH_FLAG, info.mFinshFlag);
		// word_count takes the numeric mWords, while words takes the text field words; they are
		// separate columns.
		cv.put(COLUMN_WORD_COUNT, info.mWords);
		cv.put(COLUMN_WORDS, info.words);
		cv.put(COLUMN_BOOK_STATUS, info.bookStatus);
		cv.put(COLUMN_PRICE, info.pirce);
		cv.put(COLUMN_RELEASE_TIME, info.releaseTime);
		cv.put(COLUMN_UPDATE_TIME, info.updateTime);
		cv.put(COLUMN_CHAP_URL, info.mChapURL);
		cv.put(COLUMN_START_CHAP_ID, info.mStartChapId);
		// mExtR1 goes out with every full write, so calling updateBook with an older book object
		// overwrites the count that updateCheckUpInfo stored.
		cv.put(COLUMN_EXR1, info.mExtR1);
		cv.put(COLUMN_EXR2, info.mExtR2);
		cv.put(COLUMN_EXR3, info.mExtR3);
		cv.put(COLUMN_EXR4, info.mExtR4);
		cv.put(COLUMN_EXR5, info.mExtR5);
		cv.put(COLUMN_EXR6, info.mExtR6);
		return cv;
	}

	/**
	 * Reads each value by column name, so the order of columns in the table does not matter.
	 */
	private static QReaderBookInfo readBook(Cursor cursor) {
		QReaderBookInfo info = new QReaderBookInfo();
		// mId is filled from _id only here; toValues never writes it, so SQLite assigns it on
		// insert.
		info.mId = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
		info.mBookId = cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_ID));
		info.mChapIdlast = cursor.getInt(cursor.getColumnIndex(COLUMN_CHAP_ID_LAST));
		info.mBookName = cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_NAME));
		info.mBookAuthor = cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_AUTHOR));
		info.mBookPublish = cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_PUBLISH));
		info.mFileType = cursor.getInt(cursor.getColumnIndex(COLUMN_FILE_TYPE));
		info.mBookType = cursor.getInt(cursor.getColumnIndex(COLUMN_BOOK_TYPE));
		info.mBookType2 = cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_TYPE2));
		info.mBookType3 = cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_TYPE3));
		info.mCoverURL = cursor.getString(cursor.getColumnIndex(COLUMN_COVER_URL));
		info.mBookDes = cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_DES));
		info.mKeyWords = cursor.getString(cursor.getColumnIndex(COLUMN_KEY_WORDS));
		info.mAddTime = cursor.getLong(cursor.getColumnIndex(COLUMN_ADD_TIME));
		info.mLastOpenTime = cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_OPEN_TIME));
		info.mBookPath = cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_PATH));
		info.mCoverPath = cursor.getString(cursor.getColumnIndex(COLUMN_COVER_PATH));
		info.mHasUpdate = cursor.getInt(cursor.getColumnIndex(COLUMN_HAS_UPDATE));
		info.mFinshFlag = cursor.getInt(cursor.getColumnIndex(COLUMN_FINISH_FLAG));
		info.mWords = cursor.getLong(cursor.getColumnIndex(COLUMN_WORD_COUNT));
		info.words = cursor.getString(cursor.getColumnIndex(COLUMN_WORDS));
		info.bookStatus = cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_STATUS));
		info.pirce = cursor.getString(cursor.getColumnIndex(COLUMN_PRICE));
		info.releaseTime = cursor.getString(cursor.getColumnIndex(COLUMN_RELEASE_TIME));
		info.updateTime = cursor.getString(cursor.getColumnIndex(COLUMN_UPDATE_TIME));
		info.mChapURL = cursor.getString(cursor.getColumnIndex(COLUMN_CHAP_URL));
		info.mStartChapId = cursor.getInt(cursor.getColumnIndex(COLUMN_START_CHAP_ID));
		info.mExtR1 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR1));
		info.mExtR2 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR2));
		info.mExtR3 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR3));
		info.mExtR4 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR4));
		info.mExtR5 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR5));
		info.mExtR6 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR6));
		return info;
	}

	/**
	 * Close failures are only printed, so they cannot replace the result the caller is about to
	 * return.
	 */
	private static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
