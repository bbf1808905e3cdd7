/*
 * Builds an IC card binding request from a real name, card number and ID number, each added under
 * its lower-case key, with method "BindIC".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 绑定IC卡
 */

public class PBindIC extends BaseRequest{


    /**
     * 绑定IC卡
     * @param realname 真实姓名
     * @param icnum IC卡号
     * @param idnum 身份证号
     */
    public PBindIC(String realname,String icnum,String idnum) {
        bodyAdd("realname",realname);
        bodyAdd("icnum",icnum);
        bodyAdd("idnum",idnum);
    }

    @Override
    protected void method() {
        method = "BindIC";
    }
}
