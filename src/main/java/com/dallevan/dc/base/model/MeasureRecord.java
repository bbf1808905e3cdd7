package com.dallevan.dc.base.model;

/**
 * 车锁上报的一条骑行记录，db_record 的一行。
 */
public class MeasureRecord {
    private String recordId;
    private String accountId;
    private String phone;
    private String station;
    private String tradeNo;
    private String timestamp;
    private String transType;
    private String macKey;
    private String seri;
    private String mac;
    private String cap;
    private String vol;
    private String latitude;
    private String lontitude;
    private String tag;

    public MeasureRecord(String phone, String station, String tradeNo, String timestamp,
                         String transType, String macKey, String seri, String mac, String cap,
                         String vol, String latitude, String lontitude, String tag) {
        this.phone = phone;
        this.station = station;
        this.tradeNo = tradeNo;
        this.timestamp = timestamp;
        this.transType = transType;
        this.macKey = macKey;
        this.seri = seri;
        this.mac = mac;
        this.cap = cap;
        this.vol = vol;
        this.latitude = latitude;
        this.lontitude = lontitude;
        this.tag = tag;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPhone() {
        return phone;
    }

    public String getStation() {
        return station;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTransType() {
        return transType;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getSeri() {
        return seri;
    }

    public String getMac() {
        return mac;
    }

    public String getCap() {
        return cap;
    }

    public String getVol() {
        return vol;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLontitude() {
        return lontitude;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
