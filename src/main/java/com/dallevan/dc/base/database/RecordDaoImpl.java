/*
 * Singleton that reads and writes the record table through its own helper, turning rows into
 * models and back with a record mapper. Every data method is synchronized on the one instance, so
 * calls from different threads run one at a time.
 */
package com.dallevan.dc.base.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallevan.dc.base.model.MeasureRecord;

import java.util.ArrayList;
import java.util.List;

public class RecordDaoImpl implements RecordDao {
    private static RecordDaoImpl instance = null;
    private DatabaseHelper helper;
    private RecordMapper mapper;

    //单例创建DaoImpl，一个手机一个DaoImpl
    public static synchronized RecordDaoImpl getInstance(Context context) {
        if (instance == null) {
            if (context != null) instance = new RecordDaoImpl(context);
        }
        return instance;
    }

    private RecordDaoImpl(Context context) {
        //传application context，避免context泄漏
        helper = new DatabaseHelper(context.getApplicationContext());
        mapper = new RecordMapper();
    }

    @Override
    public synchronized List<MeasureRecord> findByAccountId(String AccountId) {
        // Stays null only if no database handle came back; otherwise an account with no rows gives
        // an empty list.
        List<MeasureRecord> list = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        if(db!= null) {
            //查询数据
            Cursor cursor = db.query("db_record",
                    new String[]{"recordid", "accountid", "phone", "station", "tradeno",
                            "timestamp", "transtype", "mackey", "seri", "mac", "cap", "vol",
                            "latitude", "lontitude", "tag"},
                    "accountid=?", new String[]{AccountId}, null, null,
                    null);
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                MeasureRecord record = mapper.fromCursor(cursor);
                list.add(record);
            }
            cursor.close();
        }
        return list;
    }

    @Override
    public synchronized void insert(MeasureRecord record) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if(db != null) {
            //判断记录是否存在，以TradeNo+TransType去确认
            boolean isExist = false;
            String sql = "select count(1) from db_record where tradeno = ? and transtype = ?";
            int count = 0;
            Cursor cursor = db.rawQuery(sql, new String[]{record.getTradeNo(), record.getTransType()});
            //判断结果集里面是否还有下一条记录
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);// 获取到第一列的值
            }
            cursor.close();
            if (count > 0) isExist = true;

            //插入数据
            if (!isExist) {
                // If the record id already exists as a primary key, this insert returns -1 instead
                // of throwing, so the row is not added and the caller is not told.
                db.insert("db_record", null, mapper.toContentValues(record));
            }
            db.close();
        }
    }

    @Override
    public synchronized void updateTag(MeasureRecord record) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "update db_record set tag = ? where recordid = ?";
        // Only the tag column changes; an unknown record id matches no row and nothing changes.
        db.execSQL(sql, new String[]{record.getTag(), record.getRecordId()});
        db.close();
    }

    @Override
    public synchronized void deleteById(String recordId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "delete from db_record where recordid = ?";
        db.execSQL(sql, new Object[]{String.valueOf(recordId)});
        db.close();
    }
}
