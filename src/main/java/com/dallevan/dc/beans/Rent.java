/*
 * Holds a trade ID, a URL, a keys string and two int values named encryptionKey and serverTime. It
 * is Serializable with the default derived version ID, and it is filled through a no-argument
 * constructor and setters.
 */
package com.dallevan.dc.beans;

import java.io.Serializable;

public class Rent implements Serializable {
    /**
     * An int field, so it reads 0 when unset.
     */
    private int encryptionKey;
    private String keys;
    /**
     * Also an int, so it defaults to 0 and holds at most Integer.MAX_VALUE.
     */
    private int serverTime;
    private String tradeId;
    private String url;

    public Rent() {
    }

    public int getEncryptionKey() {
        return this.encryptionKey;
    }

    public String getKeys() {
        return this.keys;
    }

    public int getServerTime() {
        return this.serverTime;
    }

    public String getTradeId() {
        return this.tradeId;
    }

    public String getUrl() {
        return this.url;
    }

    public void setEncryptionKey(int encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public void setServerTime(int serverTime) {
        this.serverTime = serverTime;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
