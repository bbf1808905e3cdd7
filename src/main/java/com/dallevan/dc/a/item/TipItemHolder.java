/*
 * Shows an AMap search tip as two lines: the tip's name and its district.
 */
package com.dallevan.dc.a.item;

import android.view.View;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.dallevan.dc.R;
import com.dallevan.dc.adapter.BaseListAdapter;

public class TipItemHolder extends BaseListAdapter.ViewHolder<Tip> {
    private TextView locView;
    private TextView locDetailView;

    @Override
    public int getLayoutId() {
        return R.layout.ac_item_tip;
    }

    @Override
    public void initView(View convertView) {
        locView = (TextView) convertView.findViewById(R.id.tvLoc);
        locDetailView = (TextView) convertView.findViewById(R.id.tvLocDetail);
    }

    @Override
    public void bindData(View convertView, Tip model) {
        // The name goes in the main line and the district in the detail line below it.
        locView.setText(model.getName());
        locDetailView.setText(model.getDistrict());
    }
}
