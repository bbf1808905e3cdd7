/*
 * Gson maps the JSON info array to stationList through @SerializedName, so the Java field name can
 * differ from the key; the list is null if info is missing.
 */
package com.dallevan.dc.http.rdata;

import com.google.gson.annotations.SerializedName;
import com.dallevan.dc.base.model.StationBean;

import java.util.List;

/**
 * 全部站点响应：info 为站点列表。
 */
public class RGetAllStations extends RData {

    @SerializedName("info")
    private List<StationBean> stationList;

    public List<StationBean> getStationList() {
        return stationList;
    }

    public void setStationList(List<StationBean> stationList) {
        this.stationList = stationList;
    }
}
