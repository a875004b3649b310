/*
 * Stores, per book, the chapter and character offset where reading last stopped, in one SQLite
 * table reached through the database held by QReaderApplication. createTableSql supplies the
 * schema, saveLastRead writes a position, the getters map rows back into QReaderBookLastRead
 * objects, and deleteLastReadByBook clears a book's entry. saveLastRead looks the book up first
 * and updates instead of inserting when a row exists, so normal use keeps one row per book. Every
 * method catches its own exceptions and prints them, so callers see a null result or no effect
 * rather than an error.
 */
package com.quaberio.yujian.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.bean.QReaderBookLastRead;
import com.quaberio.yujian.reader.utils.LogUtils;

import java.util.ArrayList;

/**
 * 书籍上次阅读章节位置信息存储表
 */
public class LastReadDao {
	public static final String TABLE_NAME = "book_lastread";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_BOOK_ID = "book_id";
	public static final String COLUMN_CHAPTER_ID = "chapter_id";
	public static final String COLUMN_LAST_OFFSET = "last_offset";
	public static final String COLUMN_CHAP_FILE_NAME = "chap_file_name";
	public static final String COLUMN_CHAP_NAME = "chap_name";
	public static final String COLUMN_UP_TIME = "up_time";

	public static final String COLUMN_EXR1 = "exr1";
	public static final String COLUMN_EXR2 = "exr2";
	public static final String COLUMN_EXR3 = "exr3";

	/**
	 * Builds the DDL from an ordered list of name and type pairs, giving "create table if not
	 * exists book_lastread (_id integer primary key autoincrement,book_id integer,...,exr3
	 * text);". Column order here fixes the table's column order.
	 */
	public static String createTableSql() {
		ArrayList<ColumnDef> columnDef = new ArrayList<ColumnDef>();
		columnDef.add(new ColumnDef(COLUMN_ID,
				"integer primary key autoincrement"));
		columnDef.add(new ColumnDef(COLUMN_BOOK_ID, "integer"));
		columnDef.add(new ColumnDef(COLUMN_CHAPTER_ID, "integer"));
		columnDef.add(new ColumnDef(COLUMN_LAST_OFFSET, "integer"));
		columnDef.add(new ColumnDef(COLUMN_CHAP_FILE_NAME, "text"));
		columnDef.add(new ColumnDef(COLUMN_CHAP_NAME, "text"));
		columnDef.add(new ColumnDef(COLUMN_UP_TIME, "text"));

		columnDef.add(new ColumnDef(COLUMN_EXR1, "text"));
		columnDef.add(new ColumnDef(COLUMN_EXR2, "text"));
		columnDef.add(new ColumnDef(COLUMN_EXR3, "text"));

		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append(TABLE_NAME).append(" (");
		int size = columnDef.size();
		for (int i = 0; i < size; i++) {
			ColumnDef cd = columnDef.get(i);
			if (cd != null) {
				sb.append(cd.name).append(" ").append(cd.type);
				// A comma goes after every column except the last, so the list never ends in a
				// dangling separator before the closing parenthesis.
				if (i != size - 1)
					sb.append(",");
			}
		}
		sb.append(");");
		return sb.toString();
	}

	/**
	 * Reads every row with no filter or ordering and maps each one into a QReaderBookLastRead.
	 */
	public static ArrayList<QReaderBookLastRead> getAllLastReads() {

		Cursor cursor = null;
		SQLiteDatabase db = QReaderApplication.database.getDatabase();
		ArrayList<QReaderBookLastRead> lastReads = null;
		try {
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			// The list is created only when rows exist, so an empty table yields null rather than
			// an empty list, and callers must check for null.
			if (cursor != null && cursor.getCount() > 0) {
				lastReads = new ArrayList<QReaderBookLastRead>();
				while (cursor.moveToNext()) {
					QReaderBookLastRead readmarkinfo = new QReaderBookLastRead();
					readmarkinfo.mBookId = cursor
							.getInt(cursor.getColumnIndex(COLUMN_BOOK_ID));
					readmarkinfo.mChapId = cursor
							.getInt(cursor.getColumnIndex(COLUMN_CHAPTER_ID));
					readmarkinfo.mChapName = cursor.getString(cursor
							.getColumnIndex(COLUMN_CHAP_NAME));
					readmarkinfo.mChapFileName = cursor.getString(cursor
							.getColumnIndex(COLUMN_CHAP_FILE_NAME));
					readmarkinfo.mLastOffSet = cursor.getInt(cursor
							.getColumnIndex(COLUMN_LAST_OFFSET));
					// up_time is read as a long because saveLastRead writes
					// System.currentTimeMillis() into it.
					readmarkinfo.mUpTime = cursor.getLong(cursor
							.getColumnIndex(COLUMN_UP_TIME));
					lastReads.add(readmarkinfo);
				}
			}

		} catch (Exception e) {
			// A failure part-way leaves the rows mapped so far in the returned list.
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor on both the normal and the exception path.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return lastReads;
	}

	/**
	 * Returns the saved position for one book, or null when there is none or the query fails.
	 */
	public static QReaderBookLastRead getLastReadByBook(String bookid) {

		Cursor cursor = null;
		SQLiteDatabase db = QReaderApplication.database.getDatabase();
		QReaderBookLastRead lastRead = null;
		try {
			cursor = db.query(TABLE_NAME, null, COLUMN_BOOK_ID + "=?",
					new String[] { String.valueOf(bookid) }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				// Only the first matching row is mapped. Any later rows for the same book are
				// ignored.
				if (cursor.moveToNext()) {

					lastRead = new QReaderBookLastRead();
					lastRead.mBookId = cursor.getInt(cursor
							.getColumnIndex(COLUMN_BOOK_ID));
					lastRead.mChapId = cursor.getInt(cursor
							.getColumnIndex(COLUMN_CHAPTER_ID));
					lastRead.mChapName = cursor.getString(cursor
							.getColumnIndex(COLUMN_CHAP_NAME));
					lastRead.mChapFileName = cursor.getString(cursor
							.getColumnIndex(COLUMN_CHAP_FILE_NAME));
					lastRead.mLastOffSet = cursor.getInt(cursor
							.getColumnIndex(COLUMN_LAST_OFFSET));
					lastRead.mUpTime = cursor.getLong(cursor
							.getColumnIndex(COLUMN_UP_TIME));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return lastRead;
	}

	/**
	 * Same lookup narrowed to a single chapter: both book id and chapter id must match, e.g.
	 * bookid "12" with chapterId 3 binds the arguments "12" and "3".
	 */
	public static QReaderBookLastRead getLastReadByChapter(String bookid,
			int chapterId) {

		Cursor cursor = null;
		SQLiteDatabase db = QReaderApplication.database.getDatabase();
		QReaderBookLastRead lastRead = null;
		try {
			cursor = db.query(TABLE_NAME, null, COLUMN_BOOK_ID + "=? and "
					+ COLUMN_CHAPTER_ID + "=?",
					new String[] { String.valueOf(bookid),
							String.valueOf(chapterId) }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToNext()) {

					lastRead = new QReaderBookLastRead();
					lastRead.mBookId = cursor.getInt(cursor
							.getColumnIndex(COLUMN_BOOK_ID));
					lastRead.mChapId = cursor.getInt(cursor
							.getColumnIndex(COLUMN_CHAPTER_ID));
					lastRead.mChapName = cursor.getString(cursor
							.getColumnIndex(COLUMN_CHAP_NAME));
					lastRead.mChapFileName = cursor.getString(cursor
							.getColumnIndex(COLUMN_CHAP_FILE_NAME));
					lastRead.mLastOffSet = cursor.getInt(cursor
							.getColumnIndex(COLUMN_LAST_OFFSET));
					lastRead.mUpTime = cursor.getLong(cursor
							.getColumnIndex(COLUMN_UP_TIME));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return lastRead;
	}

	/**
	 * Upsert keyed by book id. Each call stamps up_time with the current time in milliseconds.
	 */
	public static void saveLastRead(String bookid, String chapfilename,
			String chapname, int chapterid, int offset) {
		try {
			SQLiteDatabase db = QReaderApplication.database.getDatabase();

			ContentValues cv = new ContentValues();
			// This lookup decides between insert and update. When it fails and returns null, the
			// method inserts, which can add a second row for the same book.
			QReaderBookLastRead lastRead = getLastReadByBook(bookid);
			long result;
			if (lastRead == null) { // insert new
				cv.put(COLUMN_BOOK_ID, bookid);
				cv.put(COLUMN_CHAP_FILE_NAME, chapfilename);
				cv.put(COLUMN_CHAP_NAME, chapname);
				cv.put(COLUMN_CHAPTER_ID, chapterid);
				cv.put(COLUMN_LAST_OFFSET, offset);
				cv.put(COLUMN_UP_TIME, System.currentTimeMillis());
				// insert returns the new row id, or -1 on failure. The value is only logged.
				result = db.insert(TABLE_NAME, null, cv);
				LogUtils.logError("devTest",
						"insert booklastRead:" + result);
			} else {
				String where = COLUMN_BOOK_ID + "=?";
				cv.put(COLUMN_BOOK_ID, bookid);
				cv.put(COLUMN_CHAP_FILE_NAME, chapfilename);
				cv.put(COLUMN_CHAP_NAME, chapname);
				cv.put(COLUMN_CHAPTER_ID, chapterid);
				cv.put(COLUMN_LAST_OFFSET, offset);
				cv.put(COLUMN_UP_TIME, System.currentTimeMillis());
				// update rewrites every row with this book id and returns how many rows changed.
				result = db.update(TABLE_NAME, cv, where,
						new String[] { String.valueOf(bookid) });
				LogUtils.logError("devTest", "insertOrUpdate lastreadtable:"
						+ result);
			}
		} catch (Exception e) {
			// Errors are swallowed, so a failed save leaves the previous position in place without
			// telling the caller.
			e.printStackTrace();
		}
	}

	/**
	 * Removes all rows for the book. The delete count is only logged, and a book with no row
	 * simply gives 0.
	 */
	public static void deleteLastReadByBook(String bookid) {
		try {
			SQLiteDatabase db = QReaderApplication.database.getDatabase();
			long result;

			result = db.delete(TABLE_NAME, COLUMN_BOOK_ID + "=?",
					new String[] { String.valueOf(bookid) });
			LogUtils.logError("devTest", "delete booklastread result:"
					+ result);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
