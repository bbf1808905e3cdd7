/*
 * Describes a package by ID, product name, content and cost, all stored as strings with plain
 * getters and setters. AccountBalance and User hold it as a nested reference.
 */
package com.dallevan.dc.beans;

public class PackageBean {
    private String content;
    /**
     * The cost is text and is not parsed here.
     */
    private String cost;
    private String packageid;
    private String proname;

    public PackageBean() {
    }

    public String getContent() {
        return this.content;
    }

    public String getCost() {
        return this.cost;
    }

    public String getPackageid() {
        return this.packageid;
    }

    public String getProname() {
        return this.proname;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setPackageid(String packageid) {
        this.packageid = packageid;
    }

    public void setProname(String proname) {
        this.proname = proname;
    }
}
