/*
 * Response model that carries an IDBean as its info payload, plus the result codes from RData.
 */
package com.dallevan.dc.http.rdata;

import com.dallevan.dc.beans.IDBean;

public class RHasIDCheck extends RData {

    private IDBean info;

    public IDBean getInfo() {
        return info;
    }

    public void setInfo(IDBean info) {
        this.info = info;
    }
}
