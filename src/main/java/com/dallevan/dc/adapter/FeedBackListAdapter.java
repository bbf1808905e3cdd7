/*
 * Lists FeedBack entries with FeedItemHolder rows, which get the adapter's context; a null list
 * starts the adapter empty.
 */
package com.dallevan.dc.adapter;

import android.app.Activity;

import com.dallevan.dc.a.item.FeedItemHolder;
import com.dallevan.dc.beans.FeedBack;

import java.util.List;

public class FeedBackListAdapter extends BaseListAdapter<FeedBack> {
    public FeedBackListAdapter(Activity context, List<FeedBack> feedbacks) {
        super(context, feedbacks);
    }

    @Override
    protected ViewHolder<FeedBack> createViewHolder() {
        return new FeedItemHolder(context);
    }
}
