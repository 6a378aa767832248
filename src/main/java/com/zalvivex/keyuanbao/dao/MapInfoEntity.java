/*
 * Holds one map_info row in memory: MapInfoDaoUtil builds it from a cursor and reads it back
 * through the getters when writing, while callers change the contact fields, run link and the two
 * flags through the setters.
 */
package com.zalvivex.keyuanbao.dao;

/** One collected place (or company) of a run: contact fields, position and its check/export flags. */
public class MapInfoEntity {
    /**
     * Null until the row is inserted; update and delete match on it.
     */
    private Long id;
    /**
     * Id of the owning map_data run; stored as m_id and used by queryByMapDataId to gather a run's
     * rows.
     */
    private Long mId;
    private String phone;
    private String storeName;
    private String address;
    private String registerDate;
    private String legalRepresentative;
    private String registeredCapital;
    private int mapType;
    /**
     * Latitude and longitude are stored as REAL columns and read back with getDouble.
     */
    private double latitude;
    private double longitude;
    /**
     * Stored as is_check (1 or 0); reachable through both getIsCheck and isCheck, which return the
     * same value.
     */
    private boolean isCheck;
    /**
     * Stored as is_export; getIsExport and setExport read and change it.
     */
    private boolean isExport;

    /** The last two flags are kept by no screen. */
    public MapInfoEntity(Long id, Long mId, String phone, String storeName, String address, String registerDate,
                         String legalRepresentative, String registeredCapital, int mapType, double latitude,
                         double longitude, boolean isCheck, boolean isExport, boolean flag3, boolean flag4) {
        this.id = id;
        this.mId = mId;
        this.phone = phone;
        this.storeName = storeName;
        this.address = address;
        this.registerDate = registerDate;
        this.legalRepresentative = legalRepresentative;
        this.registeredCapital = registeredCapital;
        this.mapType = mapType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isCheck = isCheck;
        this.isExport = isExport;
    }

    public Long getId() {
        return id;
    }

    /**
     * Set by MapInfoDaoUtil after each insert, with the row id SQLite returned.
     */
    void setId(Long id) {
        this.id = id;
    }

    public Long getmId() {
        return mId;
    }

    public void setmId(Long mId) {
        this.mId = mId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public String getLegalRepresentative() {
        return legalRepresentative;
    }

    public String getRegisteredCapital() {
        return registeredCapital;
    }

    public int getMapType() {
        return mapType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean getIsCheck() {
        return isCheck;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean getIsExport() {
        return isExport;
    }

    public void setExport(boolean export) {
        isExport = export;
    }
}
