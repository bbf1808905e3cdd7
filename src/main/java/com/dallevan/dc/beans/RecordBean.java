/*
 * Serializable holder for one ride from the record history: bike number, rent and return times,
 * amount, start and end points, and both positions. Every value except ID is a string that is
 * stored as given, so callers parse times, amounts and coordinates themselves. Because it is
 * Serializable, an instance can be passed whole as an Intent or Bundle extra.
 */
package com.dallevan.dc.beans;

import java.io.Serializable;

/**
 * 一条骑行记录，时间格式为 "yyyy-MM-dd HH:mm:ss"，坐标为字符串。
 */
public class RecordBean implements Serializable {
    /**
     * Stays 0 until setID is called.
     */
    private int ID;
    private String bikeNo;
    private String rentTime;
    private String returnTime;
    /**
     * Kept as text, not a number, so any arithmetic needs parsing first.
     */
    private String tradeSum;
    private String startPoint;
    private String endPoint;
    /**
     * Rent and return positions each come as a latitude and longitude string pair; either one is
     * null if never set.
     */
    private String rentLatitude;
    private String rentLongitude;
    private String returnLatitude;
    private String returnLongitude;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getBikeNo() {
        return bikeNo;
    }

    public void setBikeNo(String bikeNo) {
        this.bikeNo = bikeNo;
    }

    public String getRentTime() {
        return rentTime;
    }

    public void setRentTime(String rentTime) {
        this.rentTime = rentTime;
    }

    public String getReturnTime() {
        return returnTime;
    }

    public void setReturnTime(String returnTime) {
        this.returnTime = returnTime;
    }

    public String getTradeSum() {
        return tradeSum;
    }

    public void setTradeSum(String tradeSum) {
        this.tradeSum = tradeSum;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getRentLatitude() {
        return rentLatitude;
    }

    public void setRentLatitude(String rentLatitude) {
        this.rentLatitude = rentLatitude;
    }

    public String getRentLongitude() {
        return rentLongitude;
    }

    public void setRentLongitude(String rentLongitude) {
        this.rentLongitude = rentLongitude;
    }

    public String getReturnLatitude() {
        return returnLatitude;
    }

    public void setReturnLatitude(String returnLatitude) {
        this.returnLatitude = returnLatitude;
    }

    public String getReturnLongitude() {
        return returnLongitude;
    }

    public void setReturnLongitude(String returnLongitude) {
        this.returnLongitude = returnLongitude;
    }
}
