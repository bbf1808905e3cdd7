/*
 * Opens the app's SQLite database file and, on first creation, builds three tables: users keyed by
 * account id, trade records keyed by record id, and rental stations keyed by code. Each
 * data-access class builds its own helper on this same file name, so they all read and write these
 * shared tables.
 */
package com.dallevan.dc.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Version 1; raising it would call onUpgrade, which only logs, so existing tables would
        // keep their old columns.
        super(context, "dc_gdf_d", null, 1);
    }

    //当数据库创建时被调用
    @Override
    public void onCreate(SQLiteDatabase db) {
        //用户信息
        String db_userTable = "db_user";
        // IF NOT EXISTS lets this statement run without error when the file already holds the
        // table.
        db.execSQL("create table IF NOT EXISTS " + db_userTable
                + " (accountid TEXT primary key,"
                + "btype INTEGER,"
                + "otype INTEGER,"
                + "bikecode TEXT,"
                + "lockcode TEXT,"
                + "lasttradetime TEXT,"
                + "begintime TEXT)");

        //交易记录
        String db_recordTable = "db_record";
        db.execSQL("create table IF NOT EXISTS " + db_recordTable
                + " (recordid TEXT primary key,"
                + "accountid TEXT,"
                + "phone TEXT,"
                + "station TEXT,"
                + "tradeno TEXT,"
                + "timestamp TEXT,"
                + "transtype TEXT,"
                + "mackey TEXT,"
                + "seri TEXT,"
                + "mac TEXT,"
                + "cap TEXT,"
                + "vol TEXT,"
                + "latitude TEXT,"
                + "lontitude TEXT,"
                + "tag TEXT)");

        //租车站信息，collect 保存收藏状态
        String db_stationTable = "db_station";
        // collect holds the text "1" or "0", as written and read back by the station mapper.
        db.execSQL("create table IF NOT EXISTS " + db_stationTable
                + " (code TEXT primary key,"
                + "name TEXT,"
                + "mac TEXT,"
                + "num TEXT,"
                + "lontitude TEXT,"
                + "latitude TEXT,"
                + "collect TEXT)");
    }

    //当数据库升级时被调用
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("DBOpenHelper", "old:" + oldVersion + "|new:" + newVersion);
    }
}
