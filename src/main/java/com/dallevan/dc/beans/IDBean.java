/*
 * Pairs a real name with an ID number as two strings.
 */
package com.dallevan.dc.beans;

public class IDBean {
    private String idnum;
    private String realname;

    /**
     * The constructor takes realname first and idnum second, which is the reverse of the field
     * order. There is no no-argument constructor.
     */
    public IDBean(String realname, String idnum) {
        this.realname = realname;
        this.idnum = idnum;
    }

    public String getIdnum() {
        return this.idnum;
    }

    public String getRealname() {
        return this.realname;
    }

    public void setIdnum(String idnum) {
        this.idnum = idnum;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }
}
