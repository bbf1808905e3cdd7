/*
 * Response whose JSON info object is bound to the rent field through SerializedName, so getRent
 * returns that object or null.
 */
package com.dallevan.dc.http.rdata;

import com.google.gson.annotations.SerializedName;
import com.dallevan.dc.beans.Rent;

/**
 * 租车响应：info 映射为 Rent（开锁所需的密钥与服务器时间）。
 */
public class RRent extends RData {

    @SerializedName("info")
    private Rent rent;

    public Rent getRent() {
        return rent;
    }

    public void setRent(Rent rent) {
        this.rent = rent;
    }
}
