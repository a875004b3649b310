/*
 * Stores per-book auto-status rows, plus six spare text columns, in an SQLite table reached
 * through QReaderApplication.database. createTableSql builds the table's DDL. getAutoInfo reads
 * the first row of the table and getAutoInfoByBookId reads the first row for one book id.
 * saveIfAbsent uses that lookup to insert only when the book has no row yet, and deleteByBookId
 * removes a book's rows. The four query and write methods catch every exception and print it, so a
 * failure shows up as a null result or as nothing happening rather than as a thrown error.
 */
package com.quaberio.yujian.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.bean.QReaderAutoInfo;
import com.quaberio.yujian.reader.utils.LogUtils;

import java.util.ArrayList;

public class AutoInfoDao {

    /**
     * The single table that every query, insert and delete in this class targets.
     */
    public static final String TABLE_NAME = "auto_info";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_BOOK_ID = "book_id";
    public static final String COLUMN_AUTO_STATUS = "auto_status";

    /**
     * Six generic text columns copied one-to-one to and from mKeyExR1 through mKeyExR6; nothing in
     * this class reads or interprets their contents.
     */
    public static final String COLUMN_EXR1 = "exr1";
    public static final String COLUMN_EXR2 = "exr2";
    public static final String COLUMN_EXR3 = "exr3";
    public static final String COLUMN_EXR4 = "exr4";
    public static final String COLUMN_EXR5 = "exr5";
    public static final String COLUMN_EXR6 = "exr6";

    /**
     * Joins each column as "name type" with commas between them and none after the last, giving
     * "create table if not exists auto_info (_id integer primary key autoincrement,book_id
     * text,auto_status integer,exr1 text,...,exr6 text);". Because of "if not exists", running it
     * again against an existing table does not fail.
     */
    public static String createTableSql(){
        ArrayList<ColumnDef> mColumnList = new ArrayList<ColumnDef>();
        mColumnList.add(new ColumnDef(COLUMN_ID, "integer primary key autoincrement"));
        mColumnList.add(new ColumnDef(COLUMN_BOOK_ID, "text"));
        mColumnList.add(new ColumnDef(COLUMN_AUTO_STATUS, "integer"));

        mColumnList.add(new ColumnDef(COLUMN_EXR1, "text"));
        mColumnList.add(new ColumnDef(COLUMN_EXR2, "text"));
        mColumnList.add(new ColumnDef(COLUMN_EXR3, "text"));
        mColumnList.add(new ColumnDef(COLUMN_EXR4, "text"));
        mColumnList.add(new ColumnDef(COLUMN_EXR5, "text"));
        mColumnList.add(new ColumnDef(COLUMN_EXR6, "text"));
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("create table if not exists ").append(TABLE_NAME).append(" (");
        int count = mColumnList.size();
        for (int i = 0; i < count; i++) {
            ColumnDef columnDef = mColumnList.get(i);
            if (columnDef == null) {
                continue;
            }
            stringBuilder.append(columnDef.name).append(" ").append(columnDef.type);
            // With nine columns, indices 0 to 7 get a trailing comma and index 8 does not, so
            // exactly eight separators are written.
            if (i != count - 1) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append(");");
        return stringBuilder.toString();
    }

    /**
     * Returns whichever row the unfiltered, unordered query yields first, whatever its book. It
     * returns null when the table is empty or the query throws.
     */
    public static QReaderAutoInfo getAutoInfo(){
        QReaderAutoInfo autoinfo = null;
        SQLiteDatabase db = QReaderApplication.database.getDb();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            if(cursor != null && cursor.getCount() > 0) {
                // Only the first row is mapped; the break below ends the loop, so any further rows
                // are ignored.
                while (cursor.moveToNext()) {
                   QReaderAutoInfo info = new QReaderAutoInfo();
                   info.mBookId = cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_ID));
                   info.mStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_AUTO_STATUS));
                   info.mKeyExR1 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR1));
                   info.mKeyExR2 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR2));
                   info.mKeyExR3 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR3));
                   info.mKeyExR4 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR4));
                   info.mKeyExR5 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR5));
                   info.mKeyExR6 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR6));
                   autoinfo = info;
                    break;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, so it is released even when mapping a row throws; a
            // failure while closing is only printed.
            try {
                if(cursor != null) {
                    cursor.close();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return autoinfo;
    }

    /**
     * Same row mapping as getAutoInfo, filtered by book_id = ? with a bound argument.
     * String.valueOf turns a null bookId into the text "null", so a null id matches only rows
     * stored with that literal text.
     */
    public static QReaderAutoInfo getAutoInfoByBookId (String bookId){
        QReaderAutoInfo autoInfo = null;
        SQLiteDatabase db = QReaderApplication.database.getDb();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, COLUMN_BOOK_ID + "=?", new String[]{String.valueOf(bookId)}, null, null, null);
            if(cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    QReaderAutoInfo info = new QReaderAutoInfo();
                    info.mBookId = cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_ID));
                    info.mStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_AUTO_STATUS));
                    info.mKeyExR1 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR1));
                    info.mKeyExR2 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR2));
                    info.mKeyExR3 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR3));
                    info.mKeyExR4 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR4));
                    info.mKeyExR5 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR5));
                    info.mKeyExR6 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR6));
                    autoInfo = info;
                    break;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(cursor != null) {
                    cursor.close();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return autoInfo;
    }

    /**
     * Check-then-insert: when a row already exists for mBookId, nothing is written and the
     * existing row is left unchanged, so calling this twice for one book adds no duplicate row. A
     * null autoInfo throws inside the try and is only printed.
     */
    public static void saveIfAbsent(QReaderAutoInfo autoInfo){
        try {
            SQLiteDatabase db = QReaderApplication.database.getDb();
            ContentValues values = new ContentValues();
            // A failed lookup also returns null, which is treated the same as "no row" and leads
            // to an insert.
            QReaderAutoInfo selectInfo = getAutoInfoByBookId(autoInfo.mBookId);
            LogUtils.logError("dalongTest","autoinfo:"+selectInfo);
            if (selectInfo == null) {
                values.put(COLUMN_BOOK_ID, autoInfo.mBookId);
                values.put(COLUMN_AUTO_STATUS, autoInfo.mStatus);
                values.put(COLUMN_EXR1, autoInfo.mKeyExR1);
                values.put(COLUMN_EXR2, autoInfo.mKeyExR2);
                values.put(COLUMN_EXR3, autoInfo.mKeyExR3);
                values.put(COLUMN_EXR4, autoInfo.mKeyExR4);
                values.put(COLUMN_EXR5, autoInfo.mKeyExR5);
                values.put(COLUMN_EXR6, autoInfo.mKeyExR6);
                // SQLiteDatabase.insert returns the new row id, or -1 on failure; the result is
                // only logged.
                long result = db.insert(TABLE_NAME, null, values);
                LogUtils.logError("dalongTest","insert book autoinfo:"+result);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes every row whose book_id matches, not only the first; the number of deleted rows is
     * only logged.
     */
    public static void deleteByBookId(String bookId){
        try {
        SQLiteDatabase db = QReaderApplication.database.getDb();
        long count = db.delete(TABLE_NAME, COLUMN_BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
            LogUtils.logError("dalongTest","deleteByBookId result:"+count);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
