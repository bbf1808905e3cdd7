/*
 * Turns a user model into column values for inserting a user row.
 */
package com.dallevan.dc.base.database;

import android.content.ContentValues;

import com.dallevan.dc.base.model.UserModel;

public class UserMapper extends BaseDao<UserModel> {

    //转行数据
    public ContentValues toContentValues(UserModel model) {
        ContentValues values = new ContentValues();
        values.put("accountid", model.accountId);
        // Negative types are stored as 0, e.g. -1 becomes 0 and 2 stays 2; the mixed-case key
        // still reaches btype, since SQLite column names ignore case.
        values.put("bType", model.bType > -1 ? model.bType : 0);
        values.put("oType", model.oType > -1 ? model.oType : 0);
        values.put("bikecode", model.bikeCode != null ? model.bikeCode : "");
        values.put("lockcode", model.lockNo != null ? model.lockNo : "");
        values.put("lasttradetime", model.lastTradeTime != null ? model.lastTradeTime : "");
        return values;
    }
}
