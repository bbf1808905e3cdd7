/*
 * Builds an identity verification request with method "IdentityCheck".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;
import com.dallevan.dc.util.DateUtils;

/**
 * 身份验证
 */

public class PIdentityCheck extends BaseRequest{

    /**
     * 生成请求参数需要保证大写
     * @param realname 真实姓名
     * @param idtype 证件类型
     * @param idnum 证件号码
     */
    public PIdentityCheck(String realname,String idtype,String idnum) {
        bodyAdd("realname",realname);
        bodyAdd("idtype",idtype);
        // idnum is added only when DateUtils.isNotEmpty accepts it, and it is upper-cased first,
        // so 1234x becomes 1234X; otherwise the body has no idnum entry.
        if(DateUtils.isNotEmpty(idnum)){
            bodyAdd("idnum",idnum.toUpperCase());
        }
    }

    @Override
    protected void method() {
        method = "IdentityCheck";
    }
}
