/*
 * Minimal base adapter whose item list may be null, in which case it reports no rows. Subclasses
 * write getView themselves, and setItems redraws at once.
 */
package com.dallevan.dc.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Describes: SimpleListAdapter
 */

public abstract class SimpleListAdapter<T> extends BaseAdapter {

    protected List<T> items;
    protected Activity activity;

    public SimpleListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null != items ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns Object, not T, so callers must cast; the index goes straight to the list.
        return null == items ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
