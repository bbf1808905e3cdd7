/*
 * Shows a charge amount string in a square tile and marks the tile the adapter has selected.
 * bindData sets the text. highlight compares the adapter's selected position with this holder's
 * position to choose a green or gray outline.
 */
package com.dallevan.dc.a.item;

import android.view.View;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.adapter.BaseListAdapter;
import com.dallevan.dc.widget.SquareLayout;

public class ChargeItemHolder extends BaseListAdapter.ViewHolder<String> {
    private SquareLayout layout;
    private TextView costView;

    @Override
    public int getLayoutId() {
        return R.layout.ac_item_charge;
    }

    @Override
    public void initView(View convertView) {
        layout = (SquareLayout) convertView.findViewById(R.id.layPackage);
        costView = (TextView) convertView.findViewById(R.id.tvCost);
    }

    @Override
    public void bindData(View convertView, String data) {
        costView.setText(data);
    }

    @Override
    public void highlight(String data, View convertView, int selectedPosition) {
        // Both branches set a background, because a reused tile that was once selected would
        // otherwise keep its green outline.
        if (selectedPosition == getPosition()) {
            layout.setBackgroundResource(R.drawable.shape_stroke_green);
        } else {
            layout.setBackgroundResource(R.drawable.shape_stroke_gray2);
        }
    }
}
