/*
 * Builds a nearby-bike query from string coordinates and a long timestamp, with method "GetBike".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 获取附近车辆
 */

public class PGetBike extends BaseRequest{

    /**
     * 生成请求参数
     * @param longitude 经度
     * @param latitude 纬度
     * @param timestamp 时间戳
     */
    public PGetBike(String longitude,String latitude,long timestamp) {
        bodyAdd("longitude",longitude);
        bodyAdd("latitude",latitude);
        bodyAdd("timestamp",timestamp);
    }

    @Override
    protected void method() {
        method = "GetBike";
    }
}
