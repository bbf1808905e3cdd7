/*
 * Builds a trade-status query with method "GetUserTradeStatus".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 获取用户交易信息
 */

public class PGetUserTradeStatus extends BaseRequest{

    /**
     * 生成请求参数
     * @param userTradeStatus  状态查询标志位
     * @param lockNo 锁编号
     * @param lastTradeTime 最后交易时间
     */
    public PGetUserTradeStatus(int userTradeStatus,String lockNo,String lastTradeTime) {
        // The status flag is sent as text, for example 1 becomes "1", while lockNo and
        // lastTradeTime are passed through as given.
        bodyAdd("userTradeStatus",userTradeStatus+"");
        bodyAdd("lockNo",lockNo);
        bodyAdd("lastTradeTime",lastTradeTime);
    }

    @Override
    protected void method() {
        method = "GetUserTradeStatus";
    }
}
