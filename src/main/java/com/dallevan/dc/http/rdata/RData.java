/*
 * Base for the response models here, holding a result code plus reqCode and viewId.
 */
package com.dallevan.dc.http.rdata;

public abstract class RData {

    /**
     * Defaults to -901 until set, which StatusMessages maps to the parameter-error text.
     */
    private int result = -901;

    private int reqCode;

    private int viewId;

    public int getReqCode() {
        return reqCode;
    }

    public int getResult() {
        return result;
    }

    public int getViewId() {
        return viewId;
    }

    public void setReqCode(int reqCode) {
        this.reqCode = reqCode;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
