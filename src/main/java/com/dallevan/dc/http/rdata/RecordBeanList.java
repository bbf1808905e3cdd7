/*
 * Response model whose info wraps a ResultBean, pairing an ArrayList of RecordBean entries with an
 * int total, while the result codes come from RData.
 */
package com.dallevan.dc.http.rdata;

import com.dallevan.dc.beans.RecordBean;

import java.util.ArrayList;

public class RecordBeanList extends RData {

    private ResultBean info;

    public ResultBean getInfo() {
        return info;
    }

    public void setInfo(ResultBean info) {
        this.info = info;
    }

    public static class ResultBean {

        private ArrayList<RecordBean> recordList;
        /**
         * Set from the response independently of recordList, so it need not equal
         * recordList.size(), and it stays 0 if the response omits it.
         */
        private int total;

        public ArrayList<RecordBean> getRecordList() {
            return recordList;
        }

        public int getTotal() {
            return total;
        }

        public void setRecordList(ArrayList<RecordBean> recordList) {
            this.recordList = recordList;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

}
