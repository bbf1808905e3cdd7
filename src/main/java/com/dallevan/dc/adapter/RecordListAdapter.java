/*
 * Renders ride records in a list; each row shows the bike number, a relative start time, the ride
 * length in minutes and the amount charged. It extends SimpleListAdapter, so the list may be null
 * and then shows no rows. It builds rows itself with a tag-cached holder instead of
 * BaseListAdapter's holder pattern.
 */
package com.dallevan.dc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.beans.RecordBean;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.DateUtil;

public class RecordListAdapter extends SimpleListAdapter<RecordBean> {

    public RecordListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.ac_item_record, null);
            holder = new RecordViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (RecordViewHolder) view.getTag();
        }
        // getCount returns 0 for a null list, so items is non-null whenever getView is called.
        final RecordBean recordBean = items.get(position);
        String rentTime = recordBean.getRentTime();
        String returnTime = recordBean.getReturnTime();
        holder.bikeNoView.setText(recordBean.getBikeNo());
        holder.startTimeView.setText(DateUtil.formatRelativeTime(rentTime, DateUtil.DEFAULT_PATTERN));
        // Minutes between the rent and return time strings, from AppNavigator; the value is shown
        // with 分钟 (minutes), and the trade sum is shown with 元 (yuan).
        long rentCost = AppNavigator.INSTANCE.minutesBetween(rentTime, returnTime);
        holder.timeCostView.setText(rentCost + "分钟");
        holder.moneyCostView.setText(recordBean.getTradeSum() + "元");

        return view;
    }

    static class RecordViewHolder {
        TextView startTimeView;
        TextView timeCostView;
        TextView bikeNoView;
        TextView moneyCostView;

        RecordViewHolder(View view) {
            startTimeView = view.findViewById(R.id.tv_start_time);
            timeCostView = view.findViewById(R.id.tv_time_cost);
            bikeNoView = view.findViewById(R.id.tv_bike_no);
            moneyCostView = view.findViewById(R.id.tv_money_cost);
        }
    }
}
