/*
 * Builds a station detail query from a single station code, with method "GetStationInfo".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 获取站点详细状况
 */

public class PGetStationInfo extends BaseRequest{

    /**
     * 生成请求参数
     * @param stationCode 站点编码
     */
    public PGetStationInfo(String stationCode) {
        bodyAdd("stationCode",stationCode);
    }

    @Override
    protected void method() {
        method = "GetStationInfo";
    }
}
