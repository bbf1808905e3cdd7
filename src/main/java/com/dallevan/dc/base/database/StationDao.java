/*
 * Contract for the station table: insert, list all, set the collected flag, check existence by
 * code, find by MAC and update.
 */
package com.dallevan.dc.base.database;

import com.dallevan.dc.base.model.StationBean;

import java.util.List;

public interface StationDao {
    //插入
    void insert(StationBean bean);
    //查询所有的站点数据
    List<StationBean > getAll();
    //设置Collected
    void setCollected(String stationCode, boolean collected);
    //查询站点是否存在
    boolean exists(String stationCode);
    //查询指定站点
    StationBean findByMac(String stationMac);
    //更新指定站点
    void update(StationBean bean);
}
