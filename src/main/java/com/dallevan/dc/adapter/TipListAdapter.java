/*
 * Lists AMap search Tip suggestions with TipItemHolder rows, starting empty until items are
 * supplied.
 */
package com.dallevan.dc.adapter;

import android.app.Activity;

import com.amap.api.services.help.Tip;
import com.dallevan.dc.a.item.TipItemHolder;

/**
 * Describes: TipListAdapter
 */

public class TipListAdapter extends BaseListAdapter<Tip> {
    public TipListAdapter(Activity context) {
        super(context);
    }

    @Override
    protected ViewHolder<Tip> createViewHolder() {
        return new TipItemHolder();
    }
}
