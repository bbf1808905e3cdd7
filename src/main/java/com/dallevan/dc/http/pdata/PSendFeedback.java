/*
 * Builds a feedback submission with method "SendFeedback".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 意见与建议
 */

public class PSendFeedback extends BaseRequest{

    /**
     * 意见与建议
     * @param type 问题类型ID
     * @param bikeNo 车辆编号
     * @param content 问题描述
     * @param imgkey 图片关键字
     */
    public PSendFeedback(String type,String bikeNo,String content,String imgkey) {
        bodyAdd("type",type);
        // The key is all lower-case "bikeno", although the parameter is bikeNo.
        bodyAdd("bikeno",bikeNo);
        bodyAdd("content",content);
        bodyAdd("imgkey",imgkey);
    }

    @Override
    protected void method() {
        method = "SendFeedback";
    }
}
