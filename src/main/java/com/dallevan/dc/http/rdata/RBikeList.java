/*
 * Response model that returns bikes and stations together: the JSON key info maps to InfoBean,
 * which splits into a BikeLoc list and a SiteLoc list, while the result codes come from RData.
 */
package com.dallevan.dc.http.rdata;

import com.google.gson.annotations.SerializedName;
import com.dallevan.dc.beans.BikeLoc;
import com.dallevan.dc.beans.SiteLoc;

import java.util.List;

public class RBikeList extends RData {

    //httpJson 响应java对象映射实体
    @SerializedName("info")
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }


    public static class InfoBean {
        /**
         * Gson fills bikeList from the JSON key aroundbikes and siteList from aroundstations, so
         * renaming either JSON key requires changing these annotations.
         */
        @SerializedName("aroundbikes")
        private List<BikeLoc> bikeList;
        @SerializedName("aroundstations")
        private List<SiteLoc> siteList;

        public List<BikeLoc> getBikeList() {
            return bikeList;
        }

        public List<SiteLoc> getSiteList() {
            return siteList;
        }

        public void setBikeList(List<BikeLoc> bikeList) {
            this.bikeList = bikeList;
        }

        public void setSiteList(List<SiteLoc> siteList) {
            this.siteList = siteList;
        }
    }


}
