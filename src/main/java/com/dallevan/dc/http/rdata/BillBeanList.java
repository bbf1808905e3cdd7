/*
 * Response whose JSON info array Gson reads into billList through @SerializedName; billList stays
 * null when the key is absent.
 */
package com.dallevan.dc.http.rdata;

import com.google.gson.annotations.SerializedName;
import com.dallevan.dc.beans.BillBean;

import java.util.List;

/**
 * 账户明细响应：info 为账单列表。
 */
public class BillBeanList extends RData {

    @SerializedName("info")
    private List<BillBean> billList;

    public List<BillBean> getBillList() {
        return billList;
    }

    public void setBillList(List<BillBean> billList) {
        this.billList = billList;
    }
}
