/*
 * Holds a start time, an end time and an enabled flag; all three are public and set together by
 * the constructor.
 */
package com.dallevan.dc.base.model;

public class TimeSpan {

    public long startTime;
    public long endTime;
    public boolean enabled;

    public TimeSpan(long startTime, long endTime, boolean enabled){

        this.startTime = startTime;
        this.endTime = endTime;
        this.enabled = enabled;

    }
}
