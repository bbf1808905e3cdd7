/*
 * Plain holder of a user's ride state, with public fields read and written directly; the
 * no-argument constructor leaves every string null and every int 0.
 */
package com.dallevan.dc.base.model;

/**
 * db_user 的一行：用户的骑行状态。
 */
public class UserModel {
    public String accountId;
    public int bType;
    public int oType;
    public String bikeCode;
    public String lockNo;
    public String lastTradeTime;
    public String beginTime;
    public int lockBikeFlag;
    public int pairedFlag;
    public int status;
    public int active;

    public UserModel() {
    }

    public UserModel(String accountId) {
        this.accountId = accountId;
    }
}
