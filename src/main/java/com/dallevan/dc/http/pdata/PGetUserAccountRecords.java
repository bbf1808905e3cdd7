/*
 * Builds a paged bill query with method "GetUserAccountRecords".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 获取用户账单
 */

public class PGetUserAccountRecords extends BaseRequest{

    /**
     * 获取用户账单
     * @param pageSize 页记录数量
     * @param pageNum 页码
     * @param accountRecordId 账单ID
     */
    public PGetUserAccountRecords(Integer pageSize,Integer pageNum,Integer accountRecordId) {
        // Each Integer is unboxed with intValue(), so a null page size, page number or record ID
        // throws NullPointerException before any entry is added.
        bodyAdd("pageSize",pageSize.intValue());
        bodyAdd("pageNum",pageNum.intValue());
        bodyAdd("accountRecordId",accountRecordId.intValue());
    }

    @Override
    protected void method() {
        method = "GetUserAccountRecords";
    }
}
