/*
 * Response model in which Gson maps the JSON key info into the fileBean field, a FileBean, with
 * the result codes inherited from RData.
 */
package com.dallevan.dc.http.rdata;

import com.google.gson.annotations.SerializedName;
import com.dallevan.dc.beans.FileBean;

public class RFileBean extends RData {

    //httpJson 响应java对象映射实体

    @SerializedName("info")
    private FileBean fileBean;

    public FileBean getFileBean() {
        return fileBean;
    }

    public void setFileBean(FileBean fileBean) {
        this.fileBean = fileBean;
    }

}
