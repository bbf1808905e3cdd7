/*
 * Holds one record reported by the lock as eight strings, in the same order as the parameters of
 * BleCallback.onGetRecord; every field is set once in the constructor and none can change
 * afterwards.
 */
package com.dallevan.dc.model;

/**车锁上报的一条记录
 */
public class BleRecord {
    private String result;
    private String sequenceNo;
    private String value;
    private String status;
    private String lockNo;
    private String bikeNo;
    private String time;
    private String extra;

    public BleRecord(String result, String sequenceNo, String value, String status, String lockNo,
                     String bikeNo, String time, String extra) {
        this.result = result;
        this.sequenceNo = sequenceNo;
        this.value = value;
        this.status = status;
        this.lockNo = lockNo;
        this.bikeNo = bikeNo;
        this.time = time;
        this.extra = extra;
    }
}
