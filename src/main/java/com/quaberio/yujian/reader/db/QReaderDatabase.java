/*
 * Opens qreader.db and, on first open, runs the four DAO CREATE statements, so a table added in a
 * DAO must also be listed in onCreate to exist.
 */
package com.quaberio.yujian.reader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database (QReaderApplication.database). getDb and getDatabase both hand out the
 * helper's shared writable connection.
 */
public class QReaderDatabase extends SQLiteOpenHelper {
    public static final String DB_NAME = "qreader.db";
    /**
     * Raising this makes onUpgrade rerun the CREATE statements. That adds missing tables but
     * leaves the columns of existing tables as they are.
     */
    public static final int DB_VERSION = 1;

    public QReaderDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database file is new; existing installs
        // reach a new table only through a raised DB_VERSION.
        db.execSQL(BookDao.createTableSql());
        db.execSQL(UserDao.createTableSql());
        db.execSQL(LastReadDao.createTableSql());
        db.execSQL(AutoInfoDao.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every CREATE statement uses "if not exists", so this only adds missing tables.
        onCreate(db);
    }

    public SQLiteDatabase getDb() {
        return getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }
}
