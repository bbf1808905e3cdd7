/*
 * Holds station data whose string fields carry the code, name, mac, count and coordinates exactly
 * as received; nothing is parsed, and there are no setters. getStationId and getLongitude are
 * aliases for code and lontitude.
 */
package com.dallevan.dc.base.model;

/**
 * 租车站点：db_station 的一行，也是 GetAllStations、GetAroundStationInfo 的 JSON 对象。
 */
public class StationBean {
    private String code;
    private String name;
    private String mac;
    private String num;
    private String lontitude;
    private String latitude;
    private boolean collect;

    public StationBean(String code, String name, String mac, String num, String lontitude,
                       String latitude, boolean collect) {
        this.code = code;
        this.name = name;
        this.mac = mac;
        this.num = num;
        this.lontitude = lontitude;
        this.latitude = latitude;
        this.collect = collect;
    }

    /**
     * Only code and name are set; mac, num and both coordinates stay null and collect stays false,
     * so callers of the other getters must handle null.
     */
    public StationBean(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /** 站点编号即 code */
    public String getStationId() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getNum() {
        return num;
    }

    public String getLontitude() {
        return lontitude;
    }

    public String getLongitude() {
        return lontitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public boolean isCollect() {
        return collect;
    }
}
