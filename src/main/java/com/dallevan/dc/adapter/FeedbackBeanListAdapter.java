/*
 * Lists FeedbackBean problems with FeedbackItemHolder rows; the list passed in is kept as the
 * adapter's data, and null becomes an empty list.
 */
package com.dallevan.dc.adapter;

import android.app.Activity;

import com.dallevan.dc.a.item.FeedbackItemHolder;
import com.dallevan.dc.beans.FeedbackBean;

import java.util.List;

/**
 * Describes: FeedbackBeanListAdapter
 */

public class FeedbackBeanListAdapter extends BaseListAdapter<FeedbackBean> {
    public FeedbackBeanListAdapter(Activity context, List<FeedbackBean> problems) {
        super(context, problems);
    }

    @Override
    protected ViewHolder<FeedbackBean> createViewHolder() {
        return new FeedbackItemHolder();
    }
}
