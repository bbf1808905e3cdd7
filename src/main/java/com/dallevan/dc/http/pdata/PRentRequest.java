/*
 * Builds a rent application from a station code and a lock ID, with method "RentRequest".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 申请租赁
 */

public class PRentRequest extends BaseRequest{

    /**
     *
     * @param stationCode 站点编码
     * @param lockId 锁ID
     */
    public PRentRequest(String stationCode,String lockId) {
        bodyAdd("stationCode",stationCode);
        bodyAdd("lockId",lockId);
    }

    @Override
    protected void method() {
        method = "RentRequest";
    }
}
