/*
 * Keeps messages for each user in the msg table of msg.db, behind one lazily built helper.
 * queryMsgs returns one user's messages newest first and insert adds a row. The two delete methods
 * remove either one message or all of a user's messages. Each method opens the database, runs one
 * statement and closes it.
 */
package com.dralatro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dralatro.app.MyApplication;
import com.dralatro.data.MsgInfo;

import timber.log.Timber;

public class MsgDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "msg.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "msg";
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME + " ("
            + Table.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + Table.UID + " INTEGER, "
            + Table.MSG_ID + " TEXT, "
            + Table.TITLE + " TEXT, "
            + Table.CONTENT + " TEXT, "
            + Table.CREATE_TIME + " LONG, "
            + Table.PHOTO_URL + " TEXT)";

    private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static class Table {
        public static final String ID = "_id";
        public static final String UID = "uid";
        public static final String MSG_ID = "msg_id";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String CREATE_TIME = "create_time";
        public static final String PHOTO_URL = "photo_url";
    }

    private static MsgDBHelper dbHelper = null;

    /**
     * Uses double-checked locking, with the Context taken from MyApplication.getInstance().
     */
    public static MsgDBHelper getInstance() {
        if (dbHelper == null) {
            synchronized (MsgDBHelper.class) {
                if (dbHelper == null) {
                    dbHelper = new MsgDBHelper(MyApplication.getInstance());
                }
            }
        }
        return dbHelper;
    }

    private MsgDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Timber.v("---MsgDBHelper---");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Timber.v("---onCreate---");
        sqLiteDatabase.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * Raising DB_VERSION drops the table, which loses every stored message, and then recreates it
     * empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Timber.v("---onUpgrade---");
        sqLiteDatabase.execSQL(SQL_DELETE_TABLE);
        onCreate(sqLiteDatabase);
    }

    /**
     * Filters by uid through a bound argument and sorts by create_time descending, so index 0
     * holds the newest message. A user with no rows gets null rather than an empty array. The
     * array is sized from getCount, so each row fills exactly one slot.
     */
    public MsgInfo[] queryMsgs(int uid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, Table.UID + " = ?", new String[]{String.valueOf(uid)}, null, null, Table.CREATE_TIME + " DESC");

        MsgInfo[] infos = null;
        int count = cursor.getCount();
        if (count > 0) {
            infos = new MsgInfo[count];
            int index = 0;
            while (cursor.moveToNext()) {
                MsgInfo info = new MsgInfo();
                info.uid = cursor.getInt(cursor.getColumnIndex(Table.UID));
                info.msgId = cursor.getString(cursor.getColumnIndex(Table.MSG_ID));
                info.title = cursor.getString(cursor.getColumnIndex(Table.TITLE));
                info.content = cursor.getString(cursor.getColumnIndex(Table.CONTENT));
                info.createTime = cursor.getLong(cursor.getColumnIndex(Table.CREATE_TIME));
                info.photoUrl = cursor.getString(cursor.getColumnIndex(Table.PHOTO_URL));
                infos[index++] = info;
            }
        }
        cursor.close();
        db.close();
        return infos;
    }

    /**
     * Appends raw values with Table constants as keys; AUTOINCREMENT assigns _id.
     */
    public void insert(ContentValues cv) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_NAME, null, cv);
        db.close();
    }

    /**
     * Both ids are bound as strings; for example uid 7 and msg_id 42 bind "7" and "42". A row
     * matches only when both columns match, so the same msg_id stored under another uid is kept.
     */
    public void deleteOneMsg(int uid, int msg_id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, Table.UID + " = ? and " + Table.MSG_ID + " = ?", new String[]{String.valueOf(uid), String.valueOf(msg_id)});
        db.close();
    }

    /**
     * Removes every message for this uid and leaves other users' rows untouched.
     */
    public void deleteUserMsg(int uid) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, Table.UID + " = ?", new String[]{String.valueOf(uid)});
        db.close();
    }

}
