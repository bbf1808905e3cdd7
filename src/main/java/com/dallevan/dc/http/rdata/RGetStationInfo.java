/*
 * Response that nests the lock list one level down: info holds an InfoBean whose locksList carries
 * the locks, so reading them means checking info and then locksList for null.
 */
package com.dallevan.dc.http.rdata;

import com.dallevan.dc.beans.LockBean;

import java.util.List;

/**
 * 站点锁桩列表响应。
 */
public class RGetStationInfo extends RData {

    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public static class InfoBean {
        private List<LockBean> locksList;

        public List<LockBean> getLocksList() {
            return locksList;
        }

        public void setLocksList(List<LockBean> locksList) {
            this.locksList = locksList;
        }
    }
}
