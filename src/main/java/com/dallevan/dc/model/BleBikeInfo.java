/*
 * Holds the four bike values the lock reports, each as a string, set once by the constructor with
 * no setters, so an instance never changes after creation.
 */
package com.dallevan.dc.model;

/**车锁上报的车辆信息：版本号、起始里程（开锁密钥来源）、车辆编号与电压
 */
public class BleBikeInfo {
    private String version;
    private String keySerial;
    private String bikeNo;
    private String voltage;

    public BleBikeInfo(String version, String keySerial, String bikeNo, String voltage) {
        this.version = version;
        this.keySerial = keySerial;
        this.bikeNo = bikeNo;
        this.voltage = voltage;
    }

    public String getVersion() {
        return version;
    }

    public String getKeySerial() {
        return keySerial;
    }

    public String getBikeNo() {
        return bikeNo;
    }
}
