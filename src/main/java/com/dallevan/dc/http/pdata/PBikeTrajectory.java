/*
 * Builds a trajectory query whose body holds lockNo plus startTime and endTime; the times are
 * added as long values rather than text.
 */
package com.dallevan.dc.http.pdata;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * 获取骑行轨迹
 */

public class PBikeTrajectory extends BaseRequest{

    /**
     * 车辆归还历史轨迹查询请求
     * @param lockNo 锁编号
     * @param startTime 骑行开始时间
     * @param endTime 骑行结束时间
     */
    public PBikeTrajectory(String lockNo,long startTime,long endTime) {
        bodyAdd("lockNo",lockNo);
        bodyAdd("startTime",startTime);
        bodyAdd("endTime",endTime);
    }

    @Override
    protected void method() {
        method = "BikeTrajectory";
    }
}
