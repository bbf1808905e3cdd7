/*
 * Shows a station's name in the single text view of the shared string-item layout.
 */
package com.dallevan.dc.a.item;

import android.view.View;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.adapter.BaseListAdapter;
import com.dallevan.dc.base.model.StationBean;

public class StationItemHolder extends BaseListAdapter.ViewHolder<StationBean> {
    private TextView nameView;

    @Override
    public int getLayoutId() {
        return R.layout.ac_item_string;
    }

    @Override
    public void initView(View convertView) {
        nameView = (TextView) convertView.findViewById(R.id.item_string);
    }

    @Override
    public void bindData(View convertView, StationBean model) {
        // Only the name is bound; no other StationBean field is used.
        nameView.setText(model.getName());
    }
}
