/*
 * Keeps user records in user_info. saveUser writes every QReaderUserInfo field with a replace
 * keyed on the unique user_id, getCurrentUser reads back the row with the highest _id, and
 * readUser maps a row to a fresh object. getUserInfo and saveUserInfo only forward to these
 * methods. All calls use QReaderApplication.database.getDb(), the same writable connection that
 * BookDao gets through getDatabase.
 */
package com.quaberio.yujian.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.utils.LogUtils;

import java.util.ArrayList;

/**
 * Stored user records, one row per user id; columns mirror QReaderUserInfo. The current user is
 * the one saved last. Errors are only printed: queries then give null and writes have no effect.
 */
public class UserDao {

    /**
     * Column names are used by createTableSql, saveUser and readUser. An existing table keeps its
     * columns, because the CREATE only runs when the table is missing.
     */
    public static final String TABLE_NAME = "user_info";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_USER_NAME = "user_name";
    public static final String COLUMN_USER_PWD = "user_pwd";
    public static final String COLUMN_HEAD_URL = "head_url";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_AGE = "age";
    public static final String COLUMN_USER_LEVEL = "user_level";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_QQ = "qq";
    public static final String COLUMN_WCHAT = "wchat";
    public static final String COLUMN_IS_VIP = "is_vip";
    public static final String COLUMN_VIP_EXPIRE_DATE = "vip_expire_date";
    public static final String COLUMN_VIP_REMAIN_DATE = "vip_remain_date";
    public static final String COLUMN_GOLD_COIN1 = "gold_coin1";
    public static final String COLUMN_GOLD_COIN2 = "gold_coin2";
    public static final String COLUMN_IS_LQJB = "is_lqjb";
    public static final String COLUMN_LAST_LQ_TIME = "last_lq_time";
    public static final String COLUMN_LQ_NUM = "lq_num";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_ADD_TIME = "add_time";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    /**
     * The six spare columns carry mKeyExR1 to mKeyExR6 as text; nothing in this class reads their
     * values.
     */
    public static final String COLUMN_EXR1 = "exr1";
    public static final String COLUMN_EXR2 = "exr2";
    public static final String COLUMN_EXR3 = "exr3";
    public static final String COLUMN_EXR4 = "exr4";
    public static final String COLUMN_EXR5 = "exr5";
    public static final String COLUMN_EXR6 = "exr6";

    /**
     * user_id is unique, so saveUser's replace swaps out an earlier row of the same user.
     */
    public static String createTableSql() {
        ArrayList<ColumnDef> mColumnList = new ArrayList<ColumnDef>();
        mColumnList.add(new ColumnDef(COLUMN_ID, "integer primary key autoincrement"));
        // The unique constraint is what lets replace find the old row; without it, saveUser would
        // add a new row on every save.
        mColumnList.add(new ColumnDef(COLUMN_USER_ID, "text unique"));
        mColumnList.add(new ColumnDef(COLUMN_STATUS, "integer"));
        mColumnList.add(new ColumnDef(COLUMN_USER_NAME, "text"));
        mColumnList.add(new ColumnDef(COLUMN_USER_PWD, "text"));
        mColumnList.add(new ColumnDef(COLUMN_HEAD_URL, "text"));
        mColumnList.add(new ColumnDef(COLUMN_GENDER, "integer"));
        mColumnList.add(new ColumnDef(COLUMN_AGE, "integer"));
        mColumnList.add(new ColumnDef(COLUMN_USER_LEVEL, "integer"));
        mColumnList.add(new ColumnDef(COLUMN_PHONE, "text"));
        mColumnList.add(new ColumnDef(COLUMN_EMAIL, "text"));
        mColumnList.add(new ColumnDef(COLUMN_QQ, "text"));
        mColumnList.add(new ColumnDef(COLUMN_WCHAT, "text"));
        mColumnList.add(new ColumnDef(COLUMN_IS_VIP, "integer"));
        mColumnList.add(new ColumnDef(COLUMN_VIP_EXPIRE_DATE, "text"));
        // vip_remain_date is an integer column while vip_expire_date is text, matching the int and
        // String fields that readUser fills.
        mColumnList.add(new ColumnDef(COLUMN_VIP_REMAIN_DATE, "integer"));
        mColumnList.add(new ColumnDef(COLUMN_GOLD_COIN1, "integer"));
        mColumnList.add(new ColumnDef(COLUMN_GOLD_COIN2, "integer"));
        mColumnList.add(new ColumnDef(COLUMN_IS_LQJB, "integer"));
        mColumnList.add(new ColumnDef(COLUMN_LAST_LQ_TIME, "text"));
        mColumnList.add(new ColumnDef(COLUMN_LQ_NUM, "integer"));
        mColumnList.add(new ColumnDef(COLUMN_CREATE_TIME, "text"));
        // add_time is text here, unlike the integer add_time of book_info.
        mColumnList.add(new ColumnDef(COLUMN_ADD_TIME, "text"));
        mColumnList.add(new ColumnDef(COLUMN_UPDATE_TIME, "text"));

        mColumnList.add(new ColumnDef(COLUMN_EXR1, "text"));
        mColumnList.add(new ColumnDef(COLUMN_EXR2, "text"));
        mColumnList.add(new ColumnDef(COLUMN_EXR3, "text"));
        mColumnList.add(new ColumnDef(COLUMN_EXR4, "text"));
        mColumnList.add(new ColumnDef(COLUMN_EXR5, "text"));
        mColumnList.add(new ColumnDef(COLUMN_EXR6, "text"));
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("create table if not exists ").append(TABLE_NAME).append(" (");
        int count = mColumnList.size();
        // Joins the entries with a comma between each pair and none after the last, giving "create
        // table if not exists user_info (_id integer primary key autoincrement,user_id text
        // unique,...);".
        for (int i = 0; i < count; i++) {
            ColumnDef columnDef = mColumnList.get(i);
            if (columnDef == null) {
                continue;
            }
            stringBuilder.append(columnDef.name).append(" ").append(columnDef.type);
            if (i != count - 1) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append(");");
        return stringBuilder.toString();
    }

    /**
     * The user saved last (highest _id: a replace gives the row a new one), or null when none is
     * stored or the query fails.
     */
    public static QReaderUserInfo getCurrentUser() {
        QReaderUserInfo userInfo = null;
        // getDb and getDatabase return the same helper connection, which stays open for the other
        // DAOs.
        SQLiteDatabase db = QReaderApplication.database.getDb();
        Cursor cursor = null;
        try {
            // Ordering by _id descending with limit "1" returns only the newest row. autoincrement
            // makes _id grow and never reuse a removed id. For example, with users saved as _id 1
            // and 2, saving user 1 again deletes row 1 and inserts _id 3, which becomes current.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_ID + " desc", "1");
            if (cursor != null && cursor.moveToNext()) {
                userInfo = readUser(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Close failures are only printed, so the user read above is still returned.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userInfo;
    }

    /**
     * Same as getCurrentUser (the name the dialogs and account screens call).
     */
    public static QReaderUserInfo getUserInfo() {
        return getCurrentUser();
    }

    /**
     * Inserts the user, or replaces the stored row with the same user id. The user then is the
     * current user.
     */
    public static void saveUser(QReaderUserInfo userInfo) {
        // mUserId must be set. replace matches only on the unique column, and SQLite treats NULLs
        // in a unique column as distinct, so each save with a null id adds a new row.
        try {
            SQLiteDatabase db = QReaderApplication.database.getDb();
            ContentValues values = new ContentValues();
            values.put(COLUMN_USER_ID, userInfo.mUserId);
            values.put(COLUMN_STATUS, userInfo.mStatus);
            values.put(COLUMN_USER_NAME, userInfo.mUserName);
            values.put(COLUMN_USER_PWD, userInfo.mUserPwd);
            values.put(COLUMN_HEAD_URL, userInfo.mHeadUrl);
            values.put(COLUMN_GENDER, userInfo.mGender);
            values.put(COLUMN_AGE, userInfo.mAge);
            values.put(COLUMN_USER_LEVEL, userInfo.mUserLevel);
            values.put(COLUMN_PHONE, userInfo.mPhone);
            values.put(COLUMN_EMAIL, userInfo.mEmail);
            values.put(COLUMN_QQ, userInfo.mQQ);
            values.put(COLUMN_WCHAT, userInfo.mWChat);
            values.put(COLUMN_IS_VIP, userInfo.mIsVIP);
            values.put(COLUMN_VIP_EXPIRE_DATE, userInfo.mVipExpireDate);
            values.put(COLUMN_VIP_REMAIN_DATE, userInfo.mVipRemainDate);
            values.put(COLUMN_GOLD_COIN1, userInfo.mGoldCoin1);
            values.put(COLUMN_GOLD_COIN2, userInfo.mGoldCoin2);
            values.put(COLUMN_IS_LQJB, userInfo.mIsLQJB);
            values.put(COLUMN_LAST_LQ_TIME, userInfo.mLastLQTime);
            values.put(COLUMN_LQ_NUM, userInfo.mLQNum);
            values.put(COLUMN_CREATE_TIME, userInfo.mCreateTime);
            values.put(COLUMN_ADD_TIME, userInfo.mAddTime);
            values.put(COLUMN_UPDATE_TIME, userInfo.mUpdateTime);
            values.put(COLUMN_EXR1, userInfo.mKeyExR1);
            values.put(COLUMN_EXR2, userInfo.mKeyExR2);
            values.put(COLUMN_EXR3, userInfo.mKeyExR3);
            values.put(COLUMN_EXR4, userInfo.mKeyExR4);
            values.put(COLUMN_EXR5, userInfo.mKeyExR5);
            values.put(COLUMN_EXR6, userInfo.mKeyExR6);
            // replace deletes any row with the same user_id and inserts a new one, which would
            // reset any column not in values; that is why every column is written above. It
            // returns the new row id, or -1 on failure, and the result is only logged.
            long result = db.replace(TABLE_NAME, null, values);
            LogUtils.logError("devTest", "save userinfo:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as saveUser (the name the dialogs and account screens call).
     */
    public static void saveUserInfo(QReaderUserInfo userInfo) {
        saveUser(userInfo);
    }

    public static void deleteUser(String userId) {
        try {
            SQLiteDatabase db = QReaderApplication.database.getDb();
            // After this removal, getCurrentUser falls back to the remaining row with the highest
            // _id, if there is one. String.valueOf turns a null id into the text "null".
            long count = db.delete(TABLE_NAME, COLUMN_USER_ID + "=?", new String[]{String.valueOf(userId)});
            LogUtils.logError("devTest", "deleteUser result:" + count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new object from the cursor's current row. _id is not read, so the returned user
     * carries no row id.
     */
    private static QReaderUserInfo readUser(Cursor cursor) {
        QReaderUserInfo info = new QReaderUserInfo();
        info.mUserId = cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID));
        info.mStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
        info.mUserName = cursor.getString(cursor.getColumnIndex(COLUMN_USER_NAME));
        info.mUserPwd = cursor.getString(cursor.getColumnIndex(COLUMN_USER_PWD));
        info.mHeadUrl = cursor.getString(cursor.getColumnIndex(COLUMN_HEAD_URL));
        info.mGender = cursor.getInt(cursor.getColumnIndex(COLUMN_GENDER));
        info.mAge = cursor.getInt(cursor.getColumnIndex(COLUMN_AGE));
        info.mUserLevel = cursor.getInt(cursor.getColumnIndex(COLUMN_USER_LEVEL));
        info.mPhone = cursor.getString(cursor.getColumnIndex(COLUMN_PHONE));
        info.mEmail = cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL));
        info.mQQ = cursor.getString(cursor.getColumnIndex(COLUMN_QQ));
        info.mWChat = cursor.getString(cursor.getColumnIndex(COLUMN_WCHAT));
        info.mIsVIP = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_VIP));
        info.mVipExpireDate = cursor.getString(cursor.getColumnIndex(COLUMN_VIP_EXPIRE_DATE));
        info.mVipRemainDate = cursor.getInt(cursor.getColumnIndex(COLUMN_VIP_REMAIN_DATE));
        info.mGoldCoin1 = cursor.getInt(cursor.getColumnIndex(COLUMN_GOLD_COIN1));
        info.mGoldCoin2 = cursor.getInt(cursor.getColumnIndex(COLUMN_GOLD_COIN2));
        info.mIsLQJB = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_LQJB));
        info.mLastLQTime = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_LQ_TIME));
        info.mLQNum = cursor.getInt(cursor.getColumnIndex(COLUMN_LQ_NUM));
        info.mCreateTime = cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_TIME));
        info.mAddTime = cursor.getString(cursor.getColumnIndex(COLUMN_ADD_TIME));
        info.mUpdateTime = cursor.getString(cursor.getColumnIndex(COLUMN_UPDATE_TIME));
        info.mKeyExR1 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR1));
        info.mKeyExR2 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR2));
        info.mKeyExR3 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR3));
        info.mKeyExR4 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR4));
        info.mKeyExR5 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR5));
        info.mKeyExR6 = cursor.getString(cursor.getColumnIndex(COLUMN_EXR6));
        return info;
    }
}
