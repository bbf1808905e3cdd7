/*
 * Response model whose info payload is an AccountBalance, with the result codes inherited from
 * RData.
 */
package com.dallevan.dc.http.rdata;

import com.dallevan.dc.beans.AccountBalance;

public class RGetBalance extends RData {

    private AccountBalance info;

    public AccountBalance getInfo() {
        return info;
    }

    public void setInfo(AccountBalance info) {
        this.info = info;
    }
}
