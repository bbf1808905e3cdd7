/*
 * Wraps a response: an int error code, an error message, a single Object payload, a list of
 * Objects and an int total. All five are set independently through setters.
 */
package com.dallevan.dc.beans;

import java.util.List;

public class ResultModel {
    /**
     * Typed Object, so callers must cast or convert it to the bean they expect.
     */
    private Object data;
    /**
     * Reads 0 when never set.
     */
    private int errcode;
    private String errmsg;
    /**
     * Entries are plain Objects; this may be null, and nothing keeps it in step with total.
     */
    private List<Object> list;
    private int total;

    public ResultModel() {
    }

    public Object getData() {
        return this.data;
    }

    public int getErrcode() {
        return this.errcode;
    }

    public String getErrmsg() {
        return this.errmsg;
    }

    public List<Object> getList() {
        return this.list;
    }

    public int getTotal() {
        return this.total;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setList(List<Object> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
