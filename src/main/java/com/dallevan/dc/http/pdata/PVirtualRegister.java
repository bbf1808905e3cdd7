/*
 * Builds a virtual registration request that copies six caller-supplied strings (user name, real
 * name, ID type, ID number, phone and operation) into the body under matching keys, with method
 * "VirtualRegister".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 手机虚拟注册接口
 */

public class PVirtualRegister extends BaseRequest{


    /**
     * 手机虚拟注册
     * @param userName 用户唯一标识
     * @param realName 真实姓名
     * @param userIdType 用户证件类别
     * @param userId 证件号码
     * @param phone 手机
     * @param operation 操作
     */
    public PVirtualRegister(String userName,String realName,String userIdType,String userId,String phone,String operation) {
        bodyAdd("userName",userName);
        bodyAdd("realName",realName);
        bodyAdd("userIdType",userIdType);
        bodyAdd("userId",userId);
        bodyAdd("phone",phone);
        bodyAdd("operation",operation);
    }

    @Override
    protected void method() {
        method = "VirtualRegister";
    }
}
