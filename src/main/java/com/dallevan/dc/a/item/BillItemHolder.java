/*
 * Holds the views of one bill row for a BaseListAdapter. getLayoutId names the row layout,
 * initView looks its views up once, and bindData fills them from a BillBean.
 */
package com.dallevan.dc.a.item;

import android.view.View;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.adapter.BaseListAdapter;
import com.dallevan.dc.beans.BillBean;
import com.dallevan.dc.util.DateUtils;

public class BillItemHolder extends BaseListAdapter.ViewHolder<BillBean> {
    private TextView dateView;
    private TextView timeView;
    private TextView lineView;
    private TextView stateView;
    private TextView balanceView;
    private TextView typeView;

    @Override
    public int getLayoutId() {
        return R.layout.ac_item_bill;
    }

    @Override
    public void initView(View convertView) {
        dateView = (TextView) convertView.findViewById(R.id.tvCurDate);
        timeView = (TextView) convertView.findViewById(R.id.tvCurTime);
        lineView = (TextView) convertView.findViewById(R.id.tvLine);
        stateView = (TextView) convertView.findViewById(R.id.tvState);
        balanceView = (TextView) convertView.findViewById(R.id.tvBalance);
        typeView = (TextView) convertView.findViewById(R.id.tvClass);
    }

    @Override
    public void bindData(View convertView, BillBean model) {
        // Paid status, trade money and trade type are shown exactly as the bean returns them.
        stateView.setText(model.getPaid());
        // The date and time views both come from the same timestamp, which DateUtils splits into a
        // month-day part and an hour-minute part.
        dateView.setText(DateUtils.formatMonthDay(model.getTimeStamp()));
        timeView.setText(DateUtils.formatHourMinute(model.getTimeStamp()));
        balanceView.setText(model.getTradeMoney());
        typeView.setText(model.getTradeType());
    }
}
