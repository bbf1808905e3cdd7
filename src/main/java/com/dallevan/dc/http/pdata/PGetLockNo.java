/*
 * Builds a lock-number lookup whose only body entry is bikeNo, with method "GetLockNo".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 获取车辆锁编号
 */

public class PGetLockNo extends BaseRequest{

    /**
     * 生成请求参数
     * @param bikeNo 车辆编号
     */
    public PGetLockNo(String bikeNo) {
        bodyAdd("bikeNo",bikeNo);
    }

    @Override
    protected void method() {
        method = "GetLockNo";
    }
}
