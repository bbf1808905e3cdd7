/*
 * Response model whose info payload is a list of TrajectoryLoc points, with the result codes
 * inherited from RData.
 */
package com.dallevan.dc.http.rdata;

import com.dallevan.dc.beans.TrajectoryLoc;

import java.util.List;

public class BikeTrajectoryList extends RData {

    private List<TrajectoryLoc> info;

    public List<TrajectoryLoc> getInfo() {
        return info;
    }

    public void setInfo(List<TrajectoryLoc> info) {
        this.info = info;
    }
}
