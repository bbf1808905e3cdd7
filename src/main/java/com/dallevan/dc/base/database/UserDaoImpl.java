/*
 * Singleton over the user table, holding one row per account id. Insert adds a row only for a new
 * account and update rewrites an existing one, so a caller stores a new user with insert and
 * changes it later with update. Each method catches and prints exceptions instead of passing them
 * on.
 */
package com.dallevan.dc.base.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallevan.dc.base.model.UserModel;

public class UserDaoImpl implements UserDao {
    private static UserDaoImpl instance = null;
    private DatabaseHelper helper;

    //单例创建DaoImpl，一个手机一个DaoImpl
    public static UserDaoImpl getInstance(Context context) {
        if (instance == null) {
            if (context != null) instance = new UserDaoImpl(context);
        }
        return instance;
    }

    private UserDaoImpl(Context context) {
        //传application context，避免context泄漏
        helper = new DatabaseHelper(context.getApplicationContext());
    }

    @Override
    public synchronized UserModel findByAccountId(String AccountId) {
        // Stays null when no row matches or any exception occurs, so null means either not found
        // or failed.
        UserModel model = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            String sql = "select accountid,btype,otype,bikecode,lockcode,lasttradetime,begintime from db_user where accountid = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{AccountId});
            //查询数据
            if (cursor.moveToNext()) {
                //控制查询数据跟数据对象一一对应
                model = new UserModel();
                // Columns are looked up by name from the select list above; lockcode goes into
                // lockNo.
                model.accountId = cursor.getString(cursor.getColumnIndex("accountid"));
                model.bType = cursor.getInt(cursor.getColumnIndex("btype"));
                model.oType = cursor.getInt(cursor.getColumnIndex("otype"));
                model.bikeCode = cursor.getString(cursor.getColumnIndex("bikecode"));
                model.lockNo = cursor.getString(cursor.getColumnIndex("lockcode"));
                model.lastTradeTime = cursor.getString(cursor.getColumnIndex("lasttradetime"));
                model.beginTime = cursor.getString(cursor.getColumnIndex("begintime"));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        }
        return model;
    }

    @Override
    public synchronized void insert(UserModel model) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if(db != null) {
                //判断查询数据库里是否已经存在存在则忽视，不存在则插入数据
                boolean isExist = false;
                String sql = "select count(1) from db_user where accountid = ?";
                int count = 0;
                // String.valueOf turns a null account id into the text "null" for this lookup.
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(model.accountId)});
                //判断结果集里面是否还有下一条记录
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);// 获取到第一列的值
                }
                cursor.close();
                if (count > 0) isExist = true;

                // An existing account is left as it is; its fields change only through update.
                if (!isExist) {
                    // The mapper is created per insert, since this class keeps no mapper field.
                    UserMapper mapper = new UserMapper();
                    db.insert("db_user", null, mapper.toContentValues(model));
                }
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void update(UserModel model ) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Also skips the update when the handle is already closed.
            if (db != null && db.isOpen()) {
                //更新用户表里的数据
                String sql = "update db_user set btype = ? ,otype = ? ,bikecode = ? ,lockcode = ? ," +
                        "lasttradetime = ? , begintime = ? where accountid = ?";
                // The integer types are bound as numbers; an account id with no row matches
                // nothing and nothing changes.
                db.execSQL(sql, new Object[]{model.bType, model.oType, model.bikeCode,
                        model.lockNo, model.lastTradeTime, model.beginTime, model.accountId});
                db.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
