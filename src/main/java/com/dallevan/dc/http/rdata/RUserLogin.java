package com.dallevan.dc.http.rdata;

/**
 * UserLogin 的成功响应，只用到 result。
 */
public class RUserLogin extends RData {

    //httpJson 响应java对象映射实体

}
