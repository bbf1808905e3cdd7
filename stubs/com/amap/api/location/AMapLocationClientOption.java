/*
 * Stand-in for the AMap location SDK's AMapLocationClientOption (com.amap.api.location), which
 * no registry serves here: how the client locates. The stand-in keeps the choices; its fixes
 * come from a setting whatever they are.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean gpsFirst;

    public void setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
    }

    public void setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
    }

    /**
     * The SDK also offers Battery_Saving and Device_Sensors; this stub has only Hight_Accuracy.
     */
    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
