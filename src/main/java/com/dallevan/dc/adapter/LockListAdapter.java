/*
 * Lists LockBean items with LockItemHolder rows; it starts with an empty list, so data arrives
 * later through setItems or updateItems.
 */
package com.dallevan.dc.adapter;

import android.app.Activity;

import com.dallevan.dc.a.item.LockItemHolder;
import com.dallevan.dc.beans.LockBean;

/**
 * Describes: LockListAdapter
 */

public class LockListAdapter extends BaseListAdapter<LockBean> {
    public LockListAdapter(Activity context) {
        super(context);
    }

    @Override
    protected ViewHolder<LockBean> createViewHolder() {
        return new LockItemHolder();
    }
}
