/*
 * Response model for a nearby-station query: info deserializes into ResultBean, which carries a
 * lock list and a station list together with the code and name of a single nearest station, while
 * the result codes come from RData.
 */
package com.dallevan.dc.http.rdata;

import com.dallevan.dc.base.model.StationBean;
import com.dallevan.dc.beans.LockBean;

import java.util.List;

public class RGetAroundStationInfo extends RData {

    private ResultBean info;

    public ResultBean getInfo() {
        return info;
    }

    public void setInfo(ResultBean info) {
        this.info = info;
    }

    /**
     * The fields have no SerializedName annotations, so the keys in the response must match these
     * field names exactly, and any key the response omits leaves its field null.
     */
    public static class ResultBean {

        private List<LockBean> locksInfo;
        private String nearestStationCode;
        private String nearestStationName;
        private List<StationBean> stationsInfo;

        public List<LockBean> getLocksInfo() {
            return locksInfo;
        }

        public String getNearestStationCode() {
            return nearestStationCode;
        }

        public String getNearestStationName() {
            return nearestStationName;
        }

        public List<StationBean> getStationsInfo() {
            return stationsInfo;
        }

        public void setLocksInfo(List<LockBean> locksInfo) {
            this.locksInfo = locksInfo;
        }

        public void setNearestStationCode(String nearestStationCode) {
            this.nearestStationCode = nearestStationCode;
        }

        public void setNearestStationName(String nearestStationName) {
            this.nearestStationName = nearestStationName;
        }

        public void setStationsInfo(List<StationBean> stationsInfo) {
            this.stationsInfo = stationsInfo;
        }
    }

}
