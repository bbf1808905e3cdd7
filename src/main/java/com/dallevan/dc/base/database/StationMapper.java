/*
 * Converts stations between beans and the station table's column values, storing the boolean
 * collected flag as text.
 */
package com.dallevan.dc.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dallevan.dc.base.model.StationBean;

public class StationMapper extends BaseDao<StationBean> {
    //转行数据
    public ContentValues toContentValues(StationBean bean) {
        ContentValues values = new ContentValues();
        // Null text fields are stored as empty strings, so a bean read back has "" where it had
        // null.
        values.put("code", bean.getCode() != null ? bean.getCode() : "");
        values.put("name", bean.getName() != null ? bean.getName() : "");
        values.put("mac", bean.getMac() != null ? bean.getMac() : "");
        values.put("num", bean.getNum() != null ? bean.getNum() : "");
        values.put("lontitude", bean.getLontitude() != null ? bean.getLontitude() : "");
        values.put("latitude", bean.getLatitude() != null ? bean.getLatitude() : "");
        values.put("collect", bean.isCollect() ? "1" : "0");
        return values;
    }
    //根据查询结果创建对象
    public StationBean fromCursor(Cursor cursor) {
        int idxcode = cursor.getColumnIndex("code");
        int idxname = cursor.getColumnIndex("name");
        int idxmac = cursor.getColumnIndex("mac");
        int idxnum = cursor.getColumnIndex("num");
        int idxlontitude = cursor.getColumnIndex("lontitude");
        int idxlatitude = cursor.getColumnIndex("latitude");
        int idxcollect = cursor.getColumnIndex("collect");

        String code = cursor.getString(idxcode);
        String name = cursor.getString(idxname);
        String mac = cursor.getString(idxmac);
        String num = cursor.getString(idxnum);
        String lontitude = cursor.getString(idxlontitude);
        String latitude = cursor.getString(idxlatitude);
        String collectStr = cursor.getString(idxcollect);
        // Only "1" counts as collected; "0", null or any other text gives false.
        boolean collect = ("1".equals(collectStr));

        // Arguments go in the order code, name, mac, num, lontitude, latitude, collect, which must
        // match the bean's constructor.
        return new StationBean(code,name,mac,num,lontitude,latitude,collect);
    }
}
