/*
 * Builds a nearby-station query; the longitude and latitude stay strings and are added exactly as
 * the caller formatted them.
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 获取周边站点情况
 */

public class PGetAroundStationInfo extends BaseRequest{

    /**
     * 获取用户附近站点
     * @param longitude 经度
     * @param latitude 纬度
     *
     */
    public PGetAroundStationInfo(String longitude,String latitude) {
        bodyAdd("longitude",longitude);
        bodyAdd("latitude",latitude);
    }

    @Override
    protected void method() {
        method = "GetAroundStationInfo";
    }
}
