/*
 * Lists PackageBean items with PackageItemHolder rows, keeping the passed list as its data and
 * turning null into an empty list.
 */
package com.dallevan.dc.adapter;

import android.app.Activity;

import com.dallevan.dc.a.item.PackageItemHolder;
import com.dallevan.dc.beans.PackageBean;

import java.util.List;

public class PackageListAdapter extends BaseListAdapter<PackageBean> {
    public PackageListAdapter(Activity context, List<PackageBean> list) {
        super(context, list);
    }

    @Override
    protected ViewHolder<PackageBean> createViewHolder() {
        return new PackageItemHolder();
    }


}
