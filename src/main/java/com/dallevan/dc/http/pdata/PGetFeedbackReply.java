/*
 * Builds a feedback-reply query with method "GetFeedbackReply".
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 获取对意见与建议的回复信息
 */

public class PGetFeedbackReply extends BaseRequest{

    /**
     * 获取对意见与建议的回复信息
     * @param recordNum 记录数量
     * @param id ID
     */
    public PGetFeedbackReply(Integer recordNum,String id) {
        // Concatenating with "" sends the count as text, so 20 becomes "20" and a null count
        // becomes "null".
        bodyAdd("recordNum",recordNum+"");
        bodyAdd("ID",id);
    }

    @Override
    protected void method() {
        method = "GetFeedbackReply";
    }
}
