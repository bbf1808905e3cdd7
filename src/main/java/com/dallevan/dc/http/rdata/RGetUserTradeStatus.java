/*
 * Response model whose info payload is a UserTradeStatus, alongside the result codes from RData.
 */
package com.dallevan.dc.http.rdata;

import com.dallevan.dc.beans.UserTradeStatus;

public class RGetUserTradeStatus extends RData {

    private UserTradeStatus info;

    public UserTradeStatus getInfo() {
        return info;
    }

    public void setInfo(UserTradeStatus info) {
        this.info = info;
    }
}
