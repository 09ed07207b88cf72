/*
 * Stores added devices in one SQLite table keyed by uid. The count and lookup methods count
 * matching rows with DatabaseUtils.queryNumEntries, and addDeviceRecord writes one DeviceRecord as
 * one row.
 */
package com.ml.saxxon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ml.saxxon.model.DeviceRecord;

/**
 * The stored devices, one row a DeviceRecord, keyed by uid.
 */
public class DeviceDB extends SQLiteOpenHelper {

    private static final String TABLE = "device";

    public DeviceDB(Context context) {
        super(context, "device.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because uid is the PRIMARY KEY, a second row with the same key cannot be added; names
        // carry no such rule.
        db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT PRIMARY KEY, devname TEXT, username TEXT,"
                + " password TEXT, devtype INTEGER, devstate INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int getDeviceRecordCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /**
     * True when at least one row has exactly this devname; the name is passed as a bound argument,
     * not pasted into the SQL.
     */
    public boolean checkDevReocrdByName(String devname) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "devname=?", new String[]{devname}) > 0;
    }

    public boolean checkValidDeviceByKey(String uid) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "uid=?", new String[]{uid}) > 0;
    }

    public void addDeviceRecord(DeviceRecord record) {
        ContentValues values = new ContentValues();
        values.put("uid", record.getUid());
        values.put("devname", record.getDevName());
        values.put("username", record.getUserName());
        values.put("password", record.getPassword());
        values.put("devtype", record.getDevType());
        values.put("devstate", record.getDevState());
        // SQLiteDatabase.insert reports a failed insert, such as a duplicate uid, by returning -1
        // rather than throwing, and this method discards that result, so a duplicate has to be
        // caught with checkValidDeviceByKey beforehand.
        getWritableDatabase().insert(TABLE, null, values);
    }
}
