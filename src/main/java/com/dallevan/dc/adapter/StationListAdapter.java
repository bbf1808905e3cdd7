/*
 * Lists StationBean stations with StationItemHolder rows, keeping the given list as its data; null
 * becomes an empty list.
 */
package com.dallevan.dc.adapter;

import android.app.Activity;

import com.dallevan.dc.a.item.StationItemHolder;
import com.dallevan.dc.base.model.StationBean;

import java.util.List;

/**
 * Describes: StationListAdapter
 */

public class StationListAdapter extends BaseListAdapter<StationBean> {
    public StationListAdapter(Activity context, List<StationBean> stations) {
        super(context, stations);
    }

    @Override
    protected ViewHolder<StationBean> createViewHolder() {
        return new StationItemHolder();
    }
}
