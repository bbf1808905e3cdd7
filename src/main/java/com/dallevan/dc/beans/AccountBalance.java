/*
 * Carries an account's balance, discount, foregift and voucher as strings, plus a nested
 * PackageBean. It has a no-argument constructor and plain getters and setters, so callers fill it
 * one field at a time.
 */
package com.dallevan.dc.beans;

public class AccountBalance {
    /**
     * Amounts are kept as text, and nothing here parses or checks them, so callers must convert
     * them before doing arithmetic.
     */
    private String balance;
    private String discount;
    private String foregift;
    /**
     * Stays null until setPackageinfo is called; the reference is stored as given, so later
     * changes to that PackageBean show through here.
     */
    private PackageBean packageinfo;
    private String voucher;

    public AccountBalance() {
    }

    public String getBalance() {
        return this.balance;
    }

    public String getDiscount() {
        return this.discount;
    }

    public String getForegift() {
        return this.foregift;
    }

    public PackageBean getPackageinfo() {
        return this.packageinfo;
    }

    public String getVoucher() {
        return this.voucher;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setForegift(String foregift) {
        this.foregift = foregift;
    }

    public void setPackageinfo(PackageBean packageinfo) {
        this.packageinfo = packageinfo;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }
}
