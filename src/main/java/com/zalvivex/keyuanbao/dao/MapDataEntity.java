package com.zalvivex.keyuanbao.dao;

import java.util.List;

/** One collection run: a title, its user, when and where it was made, type 1 map / 2 company search. */
public class MapDataEntity {
    private Long id;
    private String title;
    private String userId;
    private String time;
    private String area;
    private int type;
    private List<MapInfoEntity> mapInfo;
    transient MapInfoDaoUtil infoDao;

    public MapDataEntity(String title, Long id, String userId, String time, String area, int type) {
        this.title = title;
        this.id = id;
        this.userId = userId;
        this.time = time;
        this.area = area;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public String getTime() {
        return time;
    }

    public String getArea() {
        return area;
    }

    public int getType() {
        return type;
    }

    /** The run's rows, read once from the database; later calls return the same objects. */
    public List<MapInfoEntity> getMapInfo() {
        if (mapInfo == null) {
            mapInfo = infoDao == null || id == null ? new java.util.ArrayList<>() : infoDao.queryByMapDataId(id);
        }
        return mapInfo;
    }
}
