/*
 * Inserts and looks up collection runs in map_data, handing each returned entity the shared
 * MapInfoDaoUtil so its place rows can be loaded lazily through getMapInfo.
 */
package com.zalvivex.keyuanbao.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** Reads and writes collection runs (map_data). */
public class MapDataDaoUtil {
    private final DbHelper helper;
    private final MapInfoDaoUtil infoDao;

    public MapDataDaoUtil(Context context) {
        helper = DbHelper.get(context);
        infoDao = new MapInfoDaoUtil(context);
    }

    /** Stores the run and gives the entity its new id. */
    public boolean insertMapData(MapDataEntity entity) {
        ContentValues v = new ContentValues();
        v.put("title", entity.getTitle());
        v.put("user_id", entity.getUserId());
        v.put("time", entity.getTime());
        v.put("area", entity.getArea());
        v.put("type", entity.getType());
        // SQLiteDatabase.insert reports failure as -1 rather than throwing, so in that case the
        // entity keeps its old id and gets no DAO.
        long id = helper.getWritableDatabase().insert("map_data", null, v);
        if (id == -1) {
            return false;
        }
        entity.setId(id);
        // Without this DAO, getMapInfo on the entity returns an empty list instead of reading
        // map_info.
        entity.infoDao = infoDao;
        return true;
    }

    /** The user's runs, oldest first (id order). */
    public List<MapDataEntity> queryAllMapDataEntity(String userId) {
        return query("user_id = ?", userId);
    }

    public MapDataEntity queryMapDataEntityById(Long id) {
        // A null id becomes the string "null", which matches no row, so the method returns null.
        List<MapDataEntity> list = query("id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    private List<MapDataEntity> query(String where, String arg) {
        List<MapDataEntity> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query("map_data",
                new String[]{"title", "id", "user_id", "time", "area", "type"}, where, new String[]{arg},
                null, null, "id")) {
            while (c.moveToNext()) {
                MapDataEntity e = new MapDataEntity(c.getString(0), c.getLong(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getInt(5));
                e.infoDao = infoDao;
                list.add(e);
            }
        }
        return list;
    }
}
