/*
 * Stores, edits, removes and reads the place rows of map_info, matched by their own id or by the
 * m_id of their run. Writes go through values, which never sets id so SQLite assigns one, and
 * reads go through query, which rebuilds entities by column position.
 */
package com.zalvivex.keyuanbao.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** Reads and writes the rows of the runs (map_info). */
public class MapInfoDaoUtil {
    private final DbHelper helper;

    public MapInfoDaoUtil(Context context) {
        helper = DbHelper.get(context);
    }

    /** Stores all rows in one transaction and gives each its new id. */
    public boolean insertMultiMapInfoEntity(final List<MapInfoEntity> list) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (MapInfoEntity e : list) {
                // insertOrThrow makes any failed row throw, so setTransactionSuccessful is skipped
                // and endTransaction rolls back every row of the batch; the exception reaches the
                // caller. An empty list commits nothing and returns true.
                e.setId(db.insertOrThrow("map_info", null, values(e)));
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public boolean updateMapInfoEntity(MapInfoEntity e) {
        // True only when a row with this id existed; a null id is sent as "null" and matches
        // nothing.
        return helper.getWritableDatabase().update("map_info", values(e), "id = ?",
                new String[]{String.valueOf(e.getId())}) > 0;
    }

    public boolean deleteMapInfoEntity(MapInfoEntity e) {
        return helper.getWritableDatabase().delete("map_info", "id = ?",
                new String[]{String.valueOf(e.getId())}) > 0;
    }

    public MapInfoEntity queryMapInfoEntityById(Long id) {
        List<MapInfoEntity> list = query("id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    List<MapInfoEntity> queryByMapDataId(Long mId) {
        return query("m_id = ?", String.valueOf(mId));
    }

    private List<MapInfoEntity> query(String where, String arg) {
        List<MapInfoEntity> list = new ArrayList<>();
        // All columns, in the table's order.
        try (Cursor c = helper.getReadableDatabase().query("map_info", null, where, new String[]{arg}, null, null, "id")) {
            while (c.moveToNext()) {
                list.add(new MapInfoEntity(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getInt(8),
                        c.getDouble(9), c.getDouble(10), c.getInt(11) == 1, c.getInt(12) == 1,
                        false, false));
            }
        }
        return list;
    }

    private static ContentValues values(MapInfoEntity e) {
        ContentValues v = new ContentValues();
        v.put("m_id", e.getmId());
        v.put("phone", e.getPhone());
        v.put("store_name", e.getStoreName());
        v.put("address", e.getAddress());
        v.put("register_date", e.getRegisterDate());
        v.put("legal_representative", e.getLegalRepresentative());
        v.put("registered_capital", e.getRegisteredCapital());
        v.put("map_type", e.getMapType());
        v.put("latitude", e.getLatitude());
        v.put("longitude", e.getLongitude());
        v.put("is_check", e.getIsCheck());
        v.put("is_export", e.getIsExport());
        return v;
    }
}
