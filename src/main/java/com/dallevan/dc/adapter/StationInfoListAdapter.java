/*
 * Lists StationBean stations with StationNameItemHolder rows; StationListAdapter shows the same
 * type with StationItemHolder. A null list starts empty.
 */
package com.dallevan.dc.adapter;

import android.app.Activity;

import com.dallevan.dc.a.item.StationNameItemHolder;
import com.dallevan.dc.base.model.StationBean;

import java.util.List;

/**
 * Describes: StationInfoListAdapter
 */

public class StationInfoListAdapter extends BaseListAdapter<StationBean> {
    public StationInfoListAdapter(Activity context, List<StationBean> stations) {
        super(context, stations);
    }

    @Override
    protected ViewHolder<StationBean> createViewHolder() {
        return new StationNameItemHolder();
    }
}
