/*
 * Shows bills in a sticky-header list and groups rows under a month-or-year label taken from each
 * bill's timestamp. Rows come from BillItemHolder; headers are built and recycled here.
 */
package com.dallevan.dc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.a.item.BillItemHolder;
import com.dallevan.dc.beans.BillBean;
import com.dallevan.dc.util.DateUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Describes: BillListAdapter
 */

public class BillListAdapter extends BaseListAdapter<BillBean> implements StickyListHeadersAdapter {

    public BillListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = null;
        View view;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ac_header_bill, parent, false);
            holder.headerText = (TextView) view.findViewById(R.id.tvHeader);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (HeaderViewHolder) view.getTag();
        }
        BillBean billBean = getItem(position);
        // Uses the same label that getHeaderId hashes, so the header text matches its group.
        holder.headerText.setText(DateUtils.formatMonthOrYear(billBean.getTimeStamp()));
        return view;
    }

    @Override
    protected ViewHolder<BillBean> createViewHolder() {
        return new BillItemHolder();
    }

    @Override
    public long getHeaderId(int position) {
        BillBean billBean = getItem(position);
        // The label's hashCode is the group id: bills with the same formatted label share a
        // header, and two different labels with colliding hashes would also merge.
        return DateUtils.formatMonthOrYear(billBean.getTimeStamp()).hashCode();
    }

    /**
     * Cached in the header view's tag, so recycled headers skip findViewById.
     */
    private class HeaderViewHolder {
        TextView headerText;
    }
}
