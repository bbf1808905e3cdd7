/*
 * Carries one ride record as strings and, besides plain accessors, reads lock data out of those
 * same fields: fixed slices of tradeNo and macKey, the ride state from transType, and a start time
 * computed from timestamp and cap. The second constructor is the one for lock records; it leaves
 * station and both coordinates null, to be filled later by setStationMac and setLocation. Several
 * methods are aliases for one field, such as setUuid and setRecordId, getStatus and getTag, and
 * getLockNo and getPhone.
 */
package com.dallevan.dc.base.model;

/**
 * 车锁上报的一条骑行记录，db_record 的一行。
 *
 * A record from the lock (BleCallbackDispatcher, layout in FrameUtil) keeps its values in the
 * same fields: phone = the lock's number, tradeNo = bike number, barcode lock number and record
 * number, timestamp = the record's time, transType = "01" once the ride ended, macKey = firmware
 * version and signature, seri = device type, mac = the whole record as hex (the payload), cap =
 * seconds ridden, vol = price in yuan, tag = upload status. recordId is the record's uuid, accountId
 * its user, station the station's mac, lontitude its longitude.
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

    /**
     * Arguments map in order to phone, tradeNo, timestamp, transType, macKey, seri, mac, cap, vol
     * and tag.
     */
    public MeasureRecord(String lockNo, String trade, String timestamp, String state, String signature,
                         String deviceType, String payload, String seconds, String price, String tag) {
        this(lockNo, null, trade, timestamp, state, signature, deviceType, payload, seconds, price,
                null, null, tag);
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

    public void setUuid(String uuid) {
        this.recordId = uuid;
    }

    public String getUserId() {
        return accountId;
    }

    public void setStationMac(String stationMac) {
        this.station = stationMac;
    }

    /**
     * Takes longitude first, the reverse of GeoPoint's constructor, and stores both as
     * String.valueOf text, so 116.4 becomes "116.4".
     */
    public void setLocation(double longitude, double latitude) {
        this.lontitude = String.valueOf(longitude);
        this.latitude = String.valueOf(latitude);
    }

    public String getLongitude() {
        return lontitude;
    }

    public String getStatus() {
        return tag;
    }

    public void setStatus(String status) {
        this.tag = status;
    }

    public String getLockNo() {
        return phone;
    }

    /**
     * tradeNo must hold at least 20 characters: the first 9 are the bike number and characters 9
     * to 19 are the barcode, so a shorter or null tradeNo throws here or in getBarcode.
     */
    public String getBikeId() {
        return tradeNo.substring(0, 9);
    }

    public String getBarcode() {
        return tradeNo.substring(9, 20);
    }

    public String getPayload() {
        return mac;
    }

    /** A middle record: the ride goes on. */
    public boolean isSuccess() {
        return !"01".equals(transType);
    }

    public String getStartTime() {
        // Both strings are parsed as longs, so a non-numeric or null value throws; with timestamp
        // "1000" and cap "120" the result is "880", which assumes both use the same unit.
        return String.valueOf(Long.parseLong(timestamp) - Long.parseLong(cap));
    }

    public String getEndTime() {
        // An ongoing ride has no end, so it returns the empty string; a ride whose transType is
        // "01" returns its timestamp.
        return isSuccess() ? "" : timestamp;
    }

    public String getPrice() {
        return vol;
    }

    public String getVersion() {
        // macKey splits at character 4: the first four characters are the version and the rest the
        // signature, so macKey needs at least four characters.
        return macKey.substring(0, 4);
    }

    public String getSignature() {
        return macKey.substring(4);
    }

    public String getDeviceType() {
        return seri;
    }
}
