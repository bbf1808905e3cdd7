/*
 * Response model whose info payload is a list of FeedBack entries, with the result codes inherited
 * from RData.
 */
package com.dallevan.dc.http.rdata;

import com.dallevan.dc.beans.FeedBack;

import java.util.List;

public class RGetFeedbackReply extends RData {

    private List<FeedBack> info;

    public List<FeedBack> getInfo() {
        return info;
    }

    public void setInfo(List<FeedBack> info) {
        this.info = info;
    }
}
