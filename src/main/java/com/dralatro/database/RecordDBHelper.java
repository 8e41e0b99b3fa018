/*
 * Records video playback progress (course, video, position, time stamp and name) in a per-user
 * SQLite file named after the uid, with the row count capped at MAX_ROW. getInstance replaces the
 * shared helper whenever a different uid is requested, and unbindUser makes the next call build a
 * new one. saveOneInfo is the main write path: it updates the in-memory latest-per-course array,
 * trims the oldest row when the table is full, removes any row for the same course and video, and
 * then inserts. The read methods rebuild that array or fetch records, and every method opens and
 * closes the database itself.
 */
package com.dralatro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.dralatro.app.MyApplication;
import com.dralatro.data.RecordInfo;

import timber.log.Timber;

public class RecordDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME_PREFIX = "record_";
    private static final String DB_NAME_SUFFIX = ".db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "record";
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME + " ("
            + Table.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + Table.COURSE_ID + " INTEGER, "
            + Table.VIDEO_ID + " INTEGER, "
            + Table.POSITION + " LONG, "
            + Table.TIME_STAMP + " LONG, "
            + Table.VIDEO_NAME + " TEXT)";

    private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * saveOneInfo removes the lowest-_id row once the count reaches this value, and
     * deleteBeyondInfo keeps only this many of the highest _ids.
     */
    private static final int MAX_ROW = 50;

    /**
     * Holds the uid that the current dbHelper was built for, and -1 means none. volatile lets the
     * unlocked first check in getInstance see writes made by other threads.
     */
    private static volatile int curUserId = -1;

    private static RecordDBHelper dbHelper = null;

    /**
     * Keyed by course id. It is refilled by queryAllCourseLatestRecordInfo and updated by
     * saveOneInfo. Callers get this same object, so later saves show up in what they hold.
     */
    public final SparseArray<RecordInfo> courseLastPlayRecordSparseArray = new SparseArray<>();

    public static class Table {
        public static final String ID = "_id";
        public static final String COURSE_ID = "course_id";
        public static final String VIDEO_ID = "video_id";
        public static final String POSITION = "position";
        public static final String TIME_STAMP = "time_stamp";
        public static final String VIDEO_NAME = "video_name";

    }

    public static void unbindUser() {
        curUserId = -1;
    }

    /**
     * Builds a new helper whenever uid differs from curUserId, replacing the shared one. For
     * example, getInstance(5) then getInstance(8) switches to record_8.db. Calling getInstance(5)
     * again builds a fresh helper whose courseLastPlayRecordSparseArray is empty until it is
     * refilled.
     */
    public static RecordDBHelper getInstance(int uid) {
        if (curUserId != uid) {
            synchronized (RecordDBHelper.class) {
                if (curUserId != uid) {
                    dbHelper = new RecordDBHelper(MyApplication.getInstance(), uid);
                    curUserId = uid;
                }
            }
        }
        return dbHelper;
    }

    /**
     * The file name embeds the uid, so uid 12 opens record_12.db and each user's history lives in
     * its own file.
     */
    private RecordDBHelper(Context context, int uid) {
        super(context, DB_NAME_PREFIX + uid + DB_NAME_SUFFIX, null, DB_VERSION);
        Timber.v("---RecordDBHelper---");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Timber.v("---onCreate---");
        sqLiteDatabase.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * Raising DB_VERSION drops and recreates the table, which clears this user's playback history.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Timber.v("---onUpgrade---");
        sqLiteDatabase.execSQL(SQL_DELETE_TABLE);
        onCreate(sqLiteDatabase);
    }

    /**
     * Clears the shared array and then refills it from a join. The grouped subquery yields one
     * course_id and time_stamp pair per course, and the outer query keeps record rows whose course
     * and time stamp equal that pair. If two rows of one course match, the one read later
     * overwrites the earlier under the same key. The same array object is returned on every call.
     */
    public SparseArray<RecordInfo> queryAllCourseLatestRecordInfo() {
        courseLastPlayRecordSparseArray.clear();
        SQLiteDatabase db = getReadableDatabase();
        String sql = "select record.* from record inner join  (select course_id as id, time_stamp as stamp from record group by course_id having Max(time_stamp)) as lastRecord  where record.[course_id] = lastRecord.[id] and record.[time_stamp] = lastRecord.[stamp];";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            RecordInfo info = parseRecordInfoCursor(cursor);
            courseLastPlayRecordSparseArray.put(info.courseId, info);
        }
        cursor.close();
        db.close();
        return courseLastPlayRecordSparseArray;
    }

    /**
     * Copies every column, including _id, from the cursor's current row, so the caller must
     * already have moved the cursor onto a row.
     */
    private RecordInfo parseRecordInfoCursor(Cursor cursor) {
        RecordInfo info = new RecordInfo();
        info._id = cursor.getInt(cursor.getColumnIndex(Table.ID));
        info.courseId = cursor.getInt(cursor.getColumnIndex(Table.COURSE_ID));
        info.videoId = cursor.getInt(cursor.getColumnIndex(Table.VIDEO_ID));
        info.position = cursor.getLong(cursor.getColumnIndex(Table.POSITION));
        info.timeStamp = cursor.getLong(cursor.getColumnIndex(Table.TIME_STAMP));
        info.videoName = cursor.getString(cursor.getColumnIndex(Table.VIDEO_NAME));
        return info;
    }

    /**
     * Returns null when no row has this course and video pair. courseId and videoId are taken from
     * the arguments, and _id is left at its default.
     */
    public RecordInfo queryOneInfo(int course_id, int video_id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, Table.COURSE_ID + " = ? and " + Table.VIDEO_ID + " = ?", new String[]{String.valueOf(course_id), String.valueOf(video_id)}, null, null, null);
        RecordInfo info = null;
        if (cursor.moveToNext()) {
            info = new RecordInfo();
            info.courseId = course_id;
            info.videoId = video_id;
            info.position = cursor.getLong(cursor.getColumnIndex(Table.POSITION));
            info.timeStamp = cursor.getLong(cursor.getColumnIndex(Table.TIME_STAMP));
            info.videoName = cursor.getString(cursor.getColumnIndex(Table.VIDEO_NAME));
        }
        cursor.close();
        db.close();
        return info;
    }

    /**
     * Returns every row with one array slot per row, or null when the table is empty.
     */
    public RecordInfo[] queryAllInfo() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        RecordInfo[] infos = null;
        int count = cursor.getCount();
        if (count > 0) {
            infos = new RecordInfo[count];
            int index = 0;
            while (cursor.moveToNext()) {
                RecordInfo info = new RecordInfo();
                info._id = cursor.getInt(cursor.getColumnIndex(Table.ID));
                info.courseId = cursor.getInt(cursor.getColumnIndex(Table.COURSE_ID));
                info.videoId = cursor.getInt(cursor.getColumnIndex(Table.VIDEO_ID));
                info.position = cursor.getLong(cursor.getColumnIndex(Table.POSITION));
                info.timeStamp = cursor.getLong(cursor.getColumnIndex(Table.TIME_STAMP));
                info.videoName = cursor.getString(cursor.getColumnIndex(Table.VIDEO_NAME));
                infos[index++] = info;
            }
        }
        cursor.close();
        db.close();
        return infos;
    }

    /**
     * Picks this course's row with the largest time_stamp through ORDER BY DESC LIMIT 1, and
     * returns null if the course has no rows. Since course_id is an int, it is concatenated into
     * the SQL instead of being bound.
     */
    public RecordInfo queryLatestInfo(int course_id) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "select * from " + TABLE_NAME + " where " + Table.COURSE_ID + " = " + course_id + " order by " + Table.TIME_STAMP + " desc limit 1";
        Cursor cursor = db.rawQuery(sql, null);
        RecordInfo info = null;
        if (cursor.moveToNext()) {
            info = new RecordInfo();
            info.courseId = course_id;
            info.videoId = cursor.getInt(cursor.getColumnIndex(Table.VIDEO_ID));
            info.position = cursor.getLong(cursor.getColumnIndex(Table.POSITION));
            info.timeStamp = cursor.getLong(cursor.getColumnIndex(Table.TIME_STAMP));
            info.videoName = cursor.getString(cursor.getColumnIndex(Table.VIDEO_NAME));
        }
        cursor.close();
        db.close();
        return info;
    }

    /**
     * The order matters. At 50 rows, saving a pair that already exists deletes the oldest row,
     * then that pair's row, then inserts, leaving 49; if the oldest row was that pair, the result
     * stays at 50. Re-inserting gives the pair a new, highest _id, so _id order follows how
     * recently each pair was saved.
     */
    public synchronized void saveOneInfo(RecordInfo info) {
        courseLastPlayRecordSparseArray.put(info.courseId,info);
        if (queryInfoCount() >= MAX_ROW) {
            deleteFirstInfo();
        }
        if (queryInfoExist(info.courseId, info.videoId)) {
            deleteOneInfo(info.courseId, info.videoId);
        }
        insertOneInfo(info);
    }

    /**
     * Deletes every row for this course and video pair.
     */
    public void deleteOneInfo(int course_id, int video_id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, Table.COURSE_ID + " = ? and " + Table.VIDEO_ID + " = ?", new String[]{String.valueOf(course_id), String.valueOf(video_id)});
        db.close();
    }

    /**
     * Empties the table but does not touch courseLastPlayRecordSparseArray, which keeps its
     * entries until queryAllCourseLatestRecordInfo runs again.
     */
    public void deleteAllInfo() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        db.close();
    }

    // 插入一条信息（记录播放过的课程视频信息）
    private void insertOneInfo(RecordInfo info) {
        // _id is omitted so that AUTOINCREMENT assigns a value above every earlier id.
        ContentValues cv = new ContentValues();
        cv.put(Table.COURSE_ID, info.courseId);
        cv.put(Table.VIDEO_ID, info.videoId);
        cv.put(Table.POSITION, info.position);
        cv.put(Table.TIME_STAMP, info.timeStamp);
        cv.put(Table.VIDEO_NAME, info.videoName);
        insert(cv);
    }

    // 根据课程和视频id，更新播放位置和播放时间
    private void updateOneInfo(RecordInfo info) {
        // Only position and time_stamp change; the course, video and name stay as stored.
        ContentValues cv = new ContentValues();
        cv.put(Table.POSITION, info.position);
        cv.put(Table.TIME_STAMP, info.timeStamp);
        update(info.courseId, info.videoId, cv);
    }

    /**
     * Deletes one row by primary key, for deleteFirstInfo.
     */
    private void deleteOneInfo(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, Table.ID + " = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * The lowest _id is the least recently saved row, because saveOneInfo re-inserts a pair on
     * every save. This is reached only when the count is at least MAX_ROW, so the cursor has a row
     * to read.
     */
    private void deleteFirstInfo() {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "SELECT " + Table.ID + " FROM " + TABLE_NAME + " ORDER BY " + Table.ID + " ASC LIMIT 1";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();
        db.close();
        deleteOneInfo(id);
    }

    /**
     * Keeps the MAX_ROW highest _ids and deletes the rest; for example, 60 rows with ids 1 to 60
     * lose ids 1 to 10. The in-memory array is left unchanged.
     */
    public void deleteBeyondInfo() {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE _id NOT IN (SELECT _id FROM " + TABLE_NAME + " ORDER BY _id DESC LIMIT " + MAX_ROW + ")";
        Timber.v("---test---deleteBeyondInfo---" + sql);
        db.execSQL(sql);
        db.close();
    }

    // 查询一个播放记录信息的数目
    private int queryInfoCount() {
        // count(*) always returns exactly one row, so moveToFirst succeeds even on an empty table.
        // The long result is narrowed to int.
        SQLiteDatabase db = getReadableDatabase();
        String sql = "select count(*) from " + TABLE_NAME;
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = (int) cursor.getLong(0);
        cursor.close();
        db.close();
        return count;
    }

    // 根据课程和视频ID，查询某个信息是否存在
    private boolean queryInfoExist(int course_id, int video_id) {
        // Selects only _id, because existence just needs moveToNext to find any row.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{Table.ID}, Table.COURSE_ID + " = ? and " + Table.VIDEO_ID + " = ?", new String[]{String.valueOf(course_id), String.valueOf(video_id)}, null, null, null);
        boolean exist = cursor.moveToNext();
        cursor.close();
        db.close();
        return exist;
    }

    private void insert(ContentValues cv) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_NAME, null, cv);
        db.close();
    }


    /**
     * Skips null or empty values, which SQLiteDatabase.update would reject, and updates every row
     * that matches the pair.
     */
    private void update(int course_id, int video_id, ContentValues cv) {
        if (cv != null && cv.size() > 0) {
            SQLiteDatabase db = getWritableDatabase();
            db.update(TABLE_NAME, cv, Table.COURSE_ID + " = ? and " + Table.VIDEO_ID + " = ?", new String[]{String.valueOf(course_id), String.valueOf(video_id)});
            db.close();
        }
    }

}
