/*
 * Lists amount strings from an array with ChargeItemHolder rows; the array's elements are copied
 * into a new list at construction.
 */
package com.dallevan.dc.adapter;

import android.app.Activity;

import com.dallevan.dc.a.item.ChargeItemHolder;

/**
 * Describes: StringListAdapter
 */

public class StringListAdapter extends BaseListAdapter<String> {
    public StringListAdapter(Activity context, String[] amounts) {
        super(context, amounts);
    }

    @Override
    protected ViewHolder<String> createViewHolder() {
        return new ChargeItemHolder();
    }
}
