/*
 * Keeps encrypted report strings in one SQLite table until they are uploaded: insert adds a row,
 * queryAll gives every row oldest first, delete removes one by the id queryAll gave, and
 * increaseAttemptTimes bumps a per-row counter. SQLiteOpenHelper opens the database file on the
 * first call.
 */
package com.yy.udbauth.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of encrypted reports waiting to be uploaded. The log thread inserts while the
 * upload thread deletes, so every call is synchronized.
 */
public class DBLogManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "udbauth_log.db";
    private static final int DB_VERSION = 1;
    static final String TABLE = "log";

    /**
     * One row as queryAll returns it; id is the key to pass to delete or increaseAttemptTimes.
     */
    public static class DataInfo {
        public long id;
        public String data;
    }

    public DBLogManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids from being reused after deletes, so ordering by id is insertion
        // order; attempt_times starts at 0 and only increaseAttemptTimes changes it.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " data TEXT NOT NULL, attempt_times INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized long insert(String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        // Returns the new row id, or -1 if SQLite refused the insert.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Every stored report, oldest first.
     */
    public synchronized List<DataInfo> queryAll() {
        List<DataInfo> infos = new ArrayList<DataInfo>();
        // Only id and data are read, so attempt_times is not returned here.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "data"},
                null, null, null, null, "id ASC");
        try {
            while (cursor.moveToNext()) {
                DataInfo info = new DataInfo();
                info.id = cursor.getLong(0);
                info.data = cursor.getString(1);
                infos.add(info);
            }
        } finally {
            // Closed in finally so a failure while reading doesn't leave the cursor open.
            cursor.close();
        }
        return infos;
    }

    public synchronized void delete(long id) {
        // An id with no row deletes nothing and throws nothing.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{Long.toString(id)});
    }

    public synchronized void increaseAttemptTimes(long id) {
        getWritableDatabase().execSQL("UPDATE " + TABLE
                + " SET attempt_times = attempt_times + 1 WHERE id = ?", new Object[]{id});
    }
}
