/*
 * Stores an account's profile and access token in the account table of account.db, reached through
 * one lazily built helper. Callers get the helper from getInstance and then read the first row as
 * an AccountInfo, add rows, overwrite every row or clear the table. Each data method opens the
 * database, runs one statement and closes it again. All data methods are synchronized on the
 * single instance, so their open and close cycles never overlap between threads.
 */
package com.dralatro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dralatro.app.MyApplication;
import com.dralatro.data.AccountInfo;

import timber.log.Timber;

public class AccountDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "account.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it runs
     * onUpgrade, which here drops the table and every saved account row.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "account";
    /**
     * Under SQLite's affinity rules, LONG contains no affinity keyword and so gets NUMERIC
     * affinity. That still stores whole numbers such as the expiry as integers.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME + " ("
            + Table.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + Table.UID + " INTEGER, "
            + Table.PHOTO_URL + " TEXT, "
            + Table.USERNAME + " TEXT, "
            + Table.MOBILE + " TEXT, "
            + Table.ACCESS_TOKEN + " TEXT, "
            + Table.ACCESS_EXPIRE + " LONG, "
            + Table.GENDER + " INTEGER, "
            + Table.REAL_NAME + " TEXT, "
            + Table.GRADE + " INTEGER, "
            + Table.STAGE + " INTEGER, "
            + Table.PROVINCE_ID + " INTEGER, "
            + Table.PROVINCE_NAME + " TEXT, "
            + Table.CITY_ID + " INTEGER, "
            + Table.CITY_NAME + " TEXT, "
            + Table.SCHOOL_ID + " INTEGER, "
            + Table.SCHOOL_NAME + " TEXT, "
            + Table.DISTRICT_ID + " INTEGER, "
            + Table.DISTRICT_NAME + " TEXT)";

    private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * These names are shared by the create statement, the ContentValues keys and the cursor
     * lookups, so a rename changes all three. An existing file keeps its old columns until
     * DB_VERSION rises, because onCreate runs only for a new file.
     */
    public static class Table {
        public static final String ID = "_id";
        public static final String UID = "uid";
        public static final String PHOTO_URL = "photo_url";
        public static final String USERNAME = "username";
        public static final String MOBILE = "mobile";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String ACCESS_EXPIRE = "access_expire";
        public static final String GENDER = "gender";
        public static final String REAL_NAME = "real_name";
        public static final String GRADE = "grade";
        public static final String STAGE = "stage";
        public static final String PROVINCE_ID = "province_id";
        public static final String PROVINCE_NAME = "province_name";
        public static final String CITY_ID = "city_id";
        public static final String CITY_NAME = "city_name";
        public static final String SCHOOL_ID = "school_id";
        public static final String SCHOOL_NAME = "school_name";
        public static final String DISTRICT_ID = "district_id";
        public static final String DISTRICT_NAME = "district_name";
    }

    /**
     * This is set by the first getInstance call and is never reset by this class.
     */
    private static AccountDBHelper dbHelper = null;

    /**
     * Double-checked locking: the outer null test skips the lock once the helper exists. The inner
     * test stops two threads that both saw null from each building a helper.
     */
    public static AccountDBHelper getInstance() {
        if (dbHelper == null) {
            synchronized (AccountDBHelper.class) {
                if (dbHelper == null) {
                    dbHelper = new AccountDBHelper(MyApplication.getContext());
                }
            }
        }
        return dbHelper;
    }

    /**
     * The constructor is private, so instances come only from getInstance. SQLiteOpenHelper does
     * not open the file until the first getReadableDatabase or getWritableDatabase call.
     */
    private AccountDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Timber.v("---AccountDBHelper---");
    }

    /**
     * SQLiteOpenHelper calls this only when account.db has no stored version, that is on first
     * open.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Timber.v("---onCreate---");
        sqLiteDatabase.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * This runs when the stored version is below DB_VERSION. Dropping and then recreating the
     * table leaves it empty, so the saved account must be inserted again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Timber.v("---onUpgrade---");
        sqLiteDatabase.execSQL(SQL_DELETE_TABLE);
        onCreate(sqLiteDatabase);
    }

    /**
     * Reads the first row of a query with no WHERE or ORDER BY, so with several rows SQLite
     * decides which row comes back. An empty table returns null. Every column except _id is copied
     * into a new AccountInfo.
     */
    public synchronized AccountInfo queryAccountInfo() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        AccountInfo info = null;
        if (cursor.moveToNext()) {
            info = new AccountInfo();
            info.uid = cursor.getInt(cursor.getColumnIndex(Table.UID));
            info.photo_url = cursor.getString(cursor.getColumnIndex(Table.PHOTO_URL));
            info.username = cursor.getString(cursor.getColumnIndex(Table.USERNAME));
            info.mobile = cursor.getString(cursor.getColumnIndex(Table.MOBILE));
            info.access_token = cursor.getString(cursor.getColumnIndex(Table.ACCESS_TOKEN));
            info.access_expire = cursor.getLong(cursor.getColumnIndex(Table.ACCESS_EXPIRE));
            info.gender = cursor.getInt(cursor.getColumnIndex(Table.GENDER));
            info.realName = cursor.getString(cursor.getColumnIndex(Table.REAL_NAME));
            info.grade = cursor.getInt(cursor.getColumnIndex(Table.GRADE));
            info.stage = cursor.getInt(cursor.getColumnIndex(Table.STAGE));
            info.provinceId = cursor.getInt(cursor.getColumnIndex(Table.PROVINCE_ID));
            info.provinceName = cursor.getString(cursor.getColumnIndex(Table.PROVINCE_NAME));
            info.cityId = cursor.getInt(cursor.getColumnIndex(Table.CITY_ID));
            info.cityName = cursor.getString(cursor.getColumnIndex(Table.CITY_NAME));
            info.schoolId = cursor.getInt(cursor.getColumnIndex(Table.SCHOOL_ID));
            info.schoolName = cursor.getString(cursor.getColumnIndex(Table.SCHOOL_NAME));
            info.districtId = cursor.getInt(cursor.getColumnIndex(Table.DISTRICT_ID));
            info.districtName = cursor.getString(cursor.getColumnIndex(Table.DISTRICT_NAME));
        }
        // The cursor and the database are both closed before returning, so the caller gets a plain
        // object that is no longer tied to the database.
        cursor.close();
        db.close();
        return info;
    }

    /**
     * Inserts raw values as a new row, with Table constants as keys. Existing rows stay, so
     * repeated inserts leave several accounts in the table.
     */
    public synchronized void insert(ContentValues cv) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_NAME, null, cv);
        db.close();
    }

    /**
     * A null info does nothing. The row is built from every AccountInfo field except _id, which
     * AUTOINCREMENT assigns, and it is appended without removing earlier rows.
     */
    public synchronized void insertAccountInfo(AccountInfo info) {
        if(info != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(Table.UID,info.uid);
            values.put(Table.PHOTO_URL,info.photo_url);
            values.put(Table.USERNAME,info.username);
            values.put(Table.MOBILE,info.mobile);
            values.put(Table.ACCESS_TOKEN,info.access_token);
            values.put(Table.ACCESS_EXPIRE,info.access_expire);
            values.put(Table.GENDER,info.gender);
            values.put(Table.REAL_NAME,info.realName);
            values.put(Table.GRADE,info.grade);
            values.put(Table.STAGE,info.stage);
            values.put(Table.PROVINCE_ID,info.provinceId);
            values.put(Table.PROVINCE_NAME,info.provinceName);
            values.put(Table.CITY_ID,info.cityId);
            values.put(Table.CITY_NAME,info.cityName);
            values.put(Table.SCHOOL_ID,info.schoolId);
            values.put(Table.SCHOOL_NAME,info.schoolName);
            values.put(Table.DISTRICT_ID,info.districtId);
            values.put(Table.DISTRICT_NAME,info.districtName);
            db.insert(TABLE_NAME,null,values);

            db.close();
        }
    }

    /**
     * Null or empty values are skipped because SQLiteDatabase.update rejects an empty
     * ContentValues. The null WHERE clause applies the values to every row.
     */
    public synchronized void update(ContentValues cv) {
        if (cv != null && cv.size() > 0) {
            SQLiteDatabase db = getWritableDatabase();
            db.update(TABLE_NAME, cv, null, null);
            db.close();
        }
    }

    /**
     * Writes every AccountInfo field over all rows, because the WHERE clause is null. With several
     * rows they all become identical copies, and with an empty table nothing changes and no row is
     * created.
     */
    public synchronized void updateByAccountInfo(AccountInfo mAccountInfo) {
        if(mAccountInfo != null) {
            ContentValues values = new ContentValues();
            values.put(Table.UID,mAccountInfo.uid);
            values.put(Table.PHOTO_URL,mAccountInfo.photo_url);
            values.put(Table.USERNAME,mAccountInfo.username);
            values.put(Table.MOBILE,mAccountInfo.mobile);
            values.put(Table.ACCESS_TOKEN,mAccountInfo.access_token);
            values.put(Table.ACCESS_EXPIRE,mAccountInfo.access_expire);
            values.put(Table.GENDER,mAccountInfo.gender);
            values.put(Table.REAL_NAME,mAccountInfo.realName);
            values.put(Table.GRADE,mAccountInfo.grade);
            values.put(Table.STAGE,mAccountInfo.stage);
            values.put(Table.PROVINCE_ID,mAccountInfo.provinceId);
            values.put(Table.PROVINCE_NAME,mAccountInfo.provinceName);
            values.put(Table.CITY_ID,mAccountInfo.cityId);
            values.put(Table.CITY_NAME,mAccountInfo.cityName);
            values.put(Table.SCHOOL_ID,mAccountInfo.schoolId);
            values.put(Table.SCHOOL_NAME,mAccountInfo.schoolName);
            values.put(Table.DISTRICT_ID,mAccountInfo.districtId);
            values.put(Table.DISTRICT_NAME,mAccountInfo.districtName);
            SQLiteDatabase db = getWritableDatabase();
            db.update(TABLE_NAME, values, null, null);
            db.close();
        }
    }

    /**
     * Removes every row but keeps the table, so later inserts work without onCreate running again.
     */
    public synchronized void delete() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        db.close();
    }
}
