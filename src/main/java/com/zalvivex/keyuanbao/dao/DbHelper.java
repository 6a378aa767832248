/*
 * Opens the app's SQLite file and creates its two tables on first use; get hands out one shared
 * helper per application context, which both DAO classes use for their reads and writes.
 */
package com.zalvivex.keyuanbao.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The local record database: one map_data row per collection run, its places in map_info. */
public class DbHelper extends SQLiteOpenHelper {
    private static DbHelper instance;
    private final Context context;

    private DbHelper(Context context) {
        // Database file keyuanbao.db at schema version 1; raising the version would make existing
        // installs go through onUpgrade.
        super(context, "keyuanbao.db", null, 1);
        this.context = context;
    }

    /** One helper per application context. */
    public static synchronized DbHelper get(Context context) {
        Context app = context.getApplicationContext();
        // The application context is stored rather than the caller's, so no activity is held; a
        // different application context replaces the instance.
        if (instance == null || instance.context != app) {
            instance = new DbHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE map_data (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, user_id TEXT,"
                + " time TEXT, area TEXT, type INTEGER)");
        // m_id holds the map_data id of the owning run; is_check and is_export hold the entity's
        // booleans as 1 or 0.
        db.execSQL("CREATE TABLE map_info (id INTEGER PRIMARY KEY AUTOINCREMENT, m_id INTEGER, phone TEXT,"
                + " store_name TEXT, address TEXT, register_date TEXT, legal_representative TEXT,"
                + " registered_capital TEXT, map_type INTEGER, latitude REAL, longitude REAL, is_check INTEGER,"
                + " is_export INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
