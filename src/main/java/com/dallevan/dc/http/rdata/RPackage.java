/*
 * Maps a response whose info object carries a list of PackageBean entries; getInfo and
 * getPackageList return null unless something has set them.
 */
package com.dallevan.dc.http.rdata;

import com.dallevan.dc.beans.PackageBean;

import java.util.List;

/**
 * 套餐列表响应。
 */
public class RPackage extends RData {

    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public static class InfoBean {
        private List<PackageBean> packageList;

        public List<PackageBean> getPackageList() {
            return packageList;
        }

        public void setPackageList(List<PackageBean> packageList) {
            this.packageList = packageList;
        }
    }
}
