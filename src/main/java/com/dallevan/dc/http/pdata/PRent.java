/*
 * Builds a rent request with method "Rent".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 租赁接口
 */

public class PRent extends BaseRequest{

    /**
     * 生成请求参数
     * @param version 版本号
     * @param mac MAC
     * @param keySource 密码算出的基础值
     * @param timeStamp 系统时间
     */
    public PRent(String version,String mac,String keySource,int timeStamp) {
        bodyAdd("version",version);
        // The key is upper-case "MAC", unlike the lower-case parameter name.
        bodyAdd("MAC",mac);
        bodyAdd("keySource",keySource);
        // The timestamp is added as an int under the key "timestamp".
        bodyAdd("timestamp",timeStamp);
    }

    @Override
    protected void method() {
        method = "Rent";
    }
}
