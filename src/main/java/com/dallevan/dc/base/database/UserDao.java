/*
 * Contract for reading, adding and updating one user row per account id.
 */
package com.dallevan.dc.base.database;

import com.dallevan.dc.base.model.UserModel;

public interface UserDao {
    //通过编号查询数据
    UserModel findByAccountId(String AccountId);
    //新增数据
    void insert(UserModel model);
    //更新数据
    void update(UserModel model);
}
