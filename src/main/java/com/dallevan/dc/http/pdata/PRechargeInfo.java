/*
 * Builds a recharge package request from an order number, an amount and a package choice, all
 * passed as strings, with method "RechargeInfo".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 获取充值套餐
 */

public class PRechargeInfo extends BaseRequest{

    /**
     * 获取充值套餐信息
     * @param outTradeNo 商户订单号
     * @param amount 金额
     * @param packageChoice 套餐选择
     */
    public PRechargeInfo(String outTradeNo,String amount,String packageChoice) {
        bodyAdd("outTradeNo",outTradeNo);
        bodyAdd("amount",amount);
        bodyAdd("packageChoice",packageChoice);
    }

    @Override
    protected void method() {
        method = "RechargeInfo";
    }
}
