/*
 * Describes a lock by bike ID, lock ID, lock state and a rentability flag, all stored as strings
 * and filled through setters.
 */
package com.dallevan.dc.beans;

import java.io.Serializable;

public class LockBean implements Serializable {
    private String bikeId;
    private String canRent;
    private String lockId;
    private String lockState;

    public LockBean() {
    }

    public String getBikeId() {
        return this.bikeId;
    }

    /**
     * Returns true only when the stored value is exactly "1". Null, "0" and "true" all give false,
     * and calling equals on the literal avoids a NullPointerException when the field is null. The
     * setter takes a String while this getter returns a boolean.
     */
    public boolean getCanRent() {
        return "1".equals(this.canRent);
    }

    public String getLockId() {
        return this.lockId;
    }

    public String getLockState() {
        return this.lockState;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public void setCanRent(String canRent) {
        this.canRent = canRent;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public void setLockState(String lockState) {
        this.lockState = lockState;
    }
}
