/*
 * Holds one user's session and account data: IDs, role, token, name, picture path, money fields as
 * strings, an IDBean and a PackageBean. clear resets every field at once, leaving the two bean
 * references null. The getters and setters only read and write single fields, so any consistency
 * between fields is up to the callers.
 */
package com.dallevan.dc.beans;

public class User {
    private String accountid;
    private String balance;
    /**
     * businessid, headpicpath, name and token start as "", so a fresh User returns "" for them.
     * accountid, balance, discount, foregift, userrole and voucher start null until set or until
     * clear runs.
     */
    private String businessid = "";
    private String discount;
    private String foregift;
    private String headpicpath = "";
    /**
     * Null on a new User and again after clear; callers must check it before use.
     */
    private IDBean idBean;
    private String name = "";
    /**
     * The reference is stored as given, so edits to the PackageBean show through, and it is null
     * after clear.
     */
    private PackageBean packageInfo;
    private String token = "";
    private String userrole;
    private String voucher;

    /**
     * Sets the strings to "" and packageInfo and idBean to null. Fields that started as null read
     * "" afterwards, not null.
     */
    public void clear() {
        this.accountid = "";
        this.discount = "";
        // After this call, getIdBean and getPackageInfo return null while every string getter
        // returns "".
        this.idBean = null;
        this.userrole = "";
        this.balance = "";
        this.voucher = "";
        this.foregift = "";
        this.packageInfo = null;
        this.token = "";
        this.businessid = "";
        this.name = "";
        this.headpicpath = "";
    }

    public String getAccountid() {
        return this.accountid;
    }

    public String getBalance() {
        return this.balance;
    }

    public String getBusinessid() {
        return this.businessid;
    }

    public String getDiscount() {
        return this.discount;
    }

    public String getForegift() {
        return this.foregift;
    }

    public String getHeadpicpath() {
        return this.headpicpath;
    }

    public IDBean getIdBean() {
        return this.idBean;
    }

    public String getName() {
        return this.name;
    }

    public PackageBean getPackageInfo() {
        return this.packageInfo;
    }

    /**
     * Returns "" both on a new User and after clear, so an empty check covers both cases.
     */
    public String getToken() {
        return this.token;
    }

    public String getUserrole() {
        return this.userrole;
    }

    public String getVoucher() {
        return this.voucher;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setForegift(String foregift) {
        this.foregift = foregift;
    }

    public void setHeadpicpath(String headpicpath) {
        this.headpicpath = headpicpath;
    }

    public void setIdBean(IDBean idBean) {
        this.idBean = idBean;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageInfo(PackageBean packageInfo) {
        this.packageInfo = packageInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserrole(String userrole) {
        this.userrole = userrole;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }
}
