/*
 * Builds a refund request carrying the refund type and the payee name, with method "Refund".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 退款
 */

public class PRefund extends BaseRequest{

    /**
     * 退款
     * @param type 退款类型
     * @param name 退款人姓名
     */
    public PRefund(String type,String name) {
        bodyAdd("type",type);
        bodyAdd("name",name);
    }

    @Override
    protected void method() {
        method = "Refund";
    }
}
