/*
 * Builds a recharge request with the same amount and rechargeType body as PAlipay; only the method
 * name differs, set to "Weixinpay".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 充值
 */

public class PWXpay extends BaseRequest{

    /**
     * 充值
     * @param amount 交易金额
     * @param rechargeType 充值类型
     */
    public PWXpay(String amount,String rechargeType) {
        bodyAdd("amount",amount);
        bodyAdd("rechargeType",rechargeType);
    }

    @Override
    protected void method() {
        method = "Weixinpay";
    }
}
