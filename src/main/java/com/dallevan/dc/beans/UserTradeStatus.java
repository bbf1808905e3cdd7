/*
 * Describes a user's trade: bike number, lock number, trade ID, last trade time, an int status
 * code, and the distance and time used as strings. It is Serializable with the default derived
 * version ID, and it is filled through a no-argument constructor and setters.
 */
package com.dallevan.dc.beans;

import java.io.Serializable;

public class UserTradeStatus implements Serializable {
    private String bikeNo;
    /**
     * Stored as text; nothing here parses it into a time value.
     */
    private String lastTradeTime;
    private String lockNo;
    private String tradeId;
    /**
     * An int field, so it reads 0 when the setter never runs, and this class gives no meaning to
     * any particular code.
     */
    private int userTradeStatus;
    /**
     * Distance and duration are kept as strings and must be parsed before use in arithmetic.
     */
    private String usingKM;
    private String usingTime;

    public UserTradeStatus() {
    }

    public String getBikeNo() {
        return this.bikeNo;
    }

    public String getLastTradeTime() {
        return this.lastTradeTime;
    }

    public String getLockNo() {
        return this.lockNo;
    }

    public String getTradeId() {
        return this.tradeId;
    }

    public int getUserTradeStatus() {
        return this.userTradeStatus;
    }

    public String getUsingKM() {
        return this.usingKM;
    }

    public String getUsingTime() {
        return this.usingTime;
    }

    public void setBikeNo(String bikeNo) {
        this.bikeNo = bikeNo;
    }

    public void setLastTradeTime(String lastTradeTime) {
        this.lastTradeTime = lastTradeTime;
    }

    public void setLockNo(String lockNo) {
        this.lockNo = lockNo;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public void setUserTradeStatus(int userTradeStatus) {
        this.userTradeStatus = userTradeStatus;
    }

    public void setUsingKM(String usingKM) {
        this.usingKM = usingKM;
    }

    public void setUsingTime(String usingTime) {
        this.usingTime = usingTime;
    }
}
