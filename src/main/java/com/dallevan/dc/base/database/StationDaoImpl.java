/*
 * Singleton over the station table that uses a station mapper to move between rows and beans.
 * Stations are keyed by code: insert skips a code already present, update rewrites every field
 * except the collected flag, and the flag has its own setter. All data methods are synchronized on
 * the one instance; exists and findByMac catch exceptions and fall back to false or null.
 */
package com.dallevan.dc.base.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallevan.dc.base.model.StationBean;

import java.util.ArrayList;
import java.util.List;

public class StationDaoImpl implements StationDao {
    private static  StationDaoImpl instance = null;
    private DatabaseHelper helper;
    private StationMapper mapper;

    //单例创建DaoImpl，一个手机一个DaoImpl
    public static StationDaoImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (StationDaoImpl.class) {
                if (instance == null) {
                    if (context != null) instance = new StationDaoImpl(context);
                }
            }
        }
        return instance;
    }

    private StationDaoImpl(Context context) {
        //传application context，避免context泄漏
        helper = new DatabaseHelper(context.getApplicationContext());
        mapper = new StationMapper();
    }

    @Override
    public synchronized List<StationBean> getAll() {
        List<StationBean> list = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        if(db != null) {
            //查询数据
            Cursor cursor = db.query("db_station",
                    new String[]{"code", "name", "mac", "num", "lontitude",
                            "latitude", "collect"},
                    null, null, null, null, null);
            // getAll returns null only when no handle came back; an empty table gives an empty
            // list.
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                StationBean station = mapper.fromCursor(cursor);
                list.add(station);
            }
            cursor.close();
        }
        return list;
    }

    @Override
    public synchronized void insert(StationBean bean) {
        //判断是否存在同编号站，如果存在放弃导入
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if(db != null) {
                //查询是否存在
                boolean isExist = false;
                // Same code means same station; an existing row is left untouched, so changing its
                // fields needs update.
                String sql = "select count(1) from db_station where code = ?";
                int count = 0;
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(bean.getCode())});
                //判断结果集里面是否还有下一条记录
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);// 获取到第一列的值
                }
                cursor.close();
                if (count > 0) isExist = true;

                //插入数据
                if (!isExist) {
                    db.insert("db_station", null, mapper.toContentValues(bean));
                }

                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /** 设置Collected*/
    @Override
    public synchronized void setCollected(String stationCode, boolean collected) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "update db_station set collect = ? where code = ?";
        // "1"/"0" matches what the mapper writes and reads back as a boolean.
        String strCollected = collected ? "1" : "0";
        db.execSQL(sql, new String[]{strCollected, stationCode});
        db.close();
    }

    /** 查询站点是否存在*/
    @Override
    public synchronized boolean exists(String stationCode) {
        int count = 0;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            if (db == null){
                return false;
            }
            //查询是否存在
            String sql = "select count(1) from db_station where code = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(stationCode)});
            //判断结果集里面是否还有下一条记录
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);// 获取到第一列的值
            } else {
                count = 0;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception before the count is read leaves count at 0, so a failure reads as "does not
        // exist".
        return count > 0;
    }

    @Override
    public synchronized StationBean findByMac(String stationMac) {
        StationBean station = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            if(db == null){
                return null;
            }
            // The pattern has a leading wildcard only, so it matches stored MACs ending with the
            // given text, e.g. "A1B2" matches "11:22:A1B2"; a '%' or '_' inside the argument also
            // acts as a wildcard.
            Cursor cursor = db.query("db_station",
                    new String[]{"code", "name", "mac", "num", "lontitude",
                            "latitude", "collect"},
                    "mac LIKE ?", new String[]{"%" + stationMac}, null, null, null);
            // Only the first matching row is returned when several stations end with the same
            // text.
            if (cursor.moveToNext()) {
                station = mapper.fromCursor(cursor);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            station = null;
        }
        return station;
    }

    @Override
    public synchronized void update(StationBean bean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "update db_station set name = ?, mac = ?, " +
                "num = ?, lontitude = ?, latitude = ? where code = ?";
        // collect is not in the statement, so updating a station keeps its collected state.
        db.execSQL(sql, new String[]{bean.getName(), bean.getMac(), bean.getNum(),
                bean.getLontitude(), bean.getLatitude(), bean.getCode()});
        db.close();
    }
}
