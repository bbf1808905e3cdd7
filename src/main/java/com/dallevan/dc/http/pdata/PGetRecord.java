/*
 * Builds a trade-record page request with method "GetTradeRecord".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 获取交易记录
 */

public class PGetRecord extends BaseRequest{

    /**
     * 生成请求参数
     * @param recordNum 记录数量
     * @param pageNum 页码
     * @param id ID
     */
    public PGetRecord(Integer recordNum,Integer pageNum,Integer id) {
        // intValue() unboxes each argument, so all three must be non-null or the constructor
        // throws NullPointerException.
        bodyAdd("recordNum",recordNum.intValue());
        bodyAdd("pageNum",pageNum.intValue());
        bodyAdd("ID",id.intValue());
    }

    @Override
    protected void method() {
        method = "GetTradeRecord";
    }
}
