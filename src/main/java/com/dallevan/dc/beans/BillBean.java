/*
 * Holds one bill record: an int record ID, a long timestamp and three string fields for the paid
 * amount, trade money and trade type. It is filled through a no-argument constructor and setters.
 */
package com.dallevan.dc.beans;

public class BillBean {
    /**
     * An int field, so it reads 0 when no setter has run.
     */
    private int accountRecordId;
    /**
     * Money values are strings and are never parsed here; callers convert them before comparing or
     * summing.
     */
    private String paid;
    private long timeStamp;
    private String tradeMoney;
    private String tradeType;

    public BillBean() {
    }

    public int getAccountRecordId() {
        return this.accountRecordId;
    }

    public String getPaid() {
        return this.paid;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    public String getTradeMoney() {
        return this.tradeMoney;
    }

    public String getTradeType() {
        return this.tradeType;
    }

    public void setAccountRecordId(int accountRecordId) {
        this.accountRecordId = accountRecordId;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTradeMoney(String tradeMoney) {
        this.tradeMoney = tradeMoney;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
}
