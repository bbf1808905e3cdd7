/*
 * Converts trade records between model objects and the record table: one method turns a record
 * into column values for insertion, the other rebuilds a record from the cursor's current row.
 * Column names here must match the table created by the helper.
 */
package com.dallevan.dc.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dallevan.dc.base.model.MeasureRecord;

public class RecordMapper extends BaseDao<MeasureRecord> {
    //转行数据
    public ContentValues toContentValues(MeasureRecord record) {
        ContentValues values = new ContentValues();
        values.put("recordid", record.getRecordId());
        values.put("accountid", record.getAccountId());
        values.put("phone", record.getPhone());
        values.put("station", record.getStation());
        values.put("tradeno", record.getTradeNo());
        values.put("timestamp", record.getTimestamp());
        values.put("transtype", record.getTransType());
        values.put("mackey", record.getMacKey());
        values.put("seri", record.getSeri());
        values.put("mac", record.getMac());
        values.put("cap", record.getCap());
        values.put("vol", record.getVol());
        values.put("latitude", record.getLatitude());
        values.put("lontitude", record.getLontitude());
        values.put("tag", record.getTag());
        return values;
    }
    //根据查询结果创建对象
    public MeasureRecord fromCursor(Cursor cursor) {
        int idxRecordId = cursor.getColumnIndex("recordid");
        int idxAccountid = cursor.getColumnIndex("accountid");
        int idxPhone = cursor.getColumnIndex("phone");
        int idxStation = cursor.getColumnIndex("station");
        int idxTradeno = cursor.getColumnIndex("tradeno");
        int idxTimeStamp = cursor.getColumnIndex("timestamp");
        int idxTransType = cursor.getColumnIndex("transtype");
        int idxMackey = cursor.getColumnIndex("mackey");
        int idxSeri = cursor.getColumnIndex("seri");
        int idxMac = cursor.getColumnIndex("mac");
        int idxCap = cursor.getColumnIndex("cap");
        int idxVol = cursor.getColumnIndex("vol");
        int idxlatitude = cursor.getColumnIndex("latitude");
        int idxlontitude = cursor.getColumnIndex("lontitude");
        int idxTag = cursor.getColumnIndex("tag");

        String RecordId = cursor.getString(idxRecordId);
        String AccountId = cursor.getString(idxAccountid);
        String phone = cursor.getString(idxPhone);
        String station = cursor.getString(idxStation);
        String tradeNo = cursor.getString(idxTradeno);
        String timestamp = cursor.getString(idxTimeStamp);
        String transType = cursor.getString(idxTransType);
        String macKey = cursor.getString(idxMackey);
        String seri = cursor.getString(idxSeri);
        String mac = cursor.getString(idxMac);
        String cap = cursor.getString(idxCap);
        String vol = cursor.getString(idxVol);
        String latitude = cursor.getString(idxlatitude);
        String lontitude = cursor.getString(idxlontitude);
        String tag = cursor.getString(idxTag);
        // A missing or empty tag becomes "0", so callers always get a tag; e.g. a row stored with
        // tag "" comes back with tag "0".
        if(tag==null||tag.equals("")) tag = "0";

        MeasureRecord travel = new MeasureRecord(phone,station,tradeNo,timestamp,transType,macKey,seri,mac,cap,vol,
                latitude,lontitude,tag);
        // Record id and account id are not constructor arguments, so they are set afterward.
        travel.setRecordId(RecordId);
        travel.setAccountId(AccountId);
        return travel;
    }
}
