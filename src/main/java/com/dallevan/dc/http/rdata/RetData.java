package com.dallevan.dc.http.rdata;

/**
 * response for http request which return no information except result code.
 */

public class RetData extends RData {

    //httpJson 响应java对象映射实体

}
