/*
 * Shows a package's cost and content in a row. The row is outlined green when its position matches
 * the adapter's selected position, and gray otherwise.
 */
package com.dallevan.dc.a.item;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.adapter.BaseListAdapter;
import com.dallevan.dc.beans.PackageBean;

public class PackageItemHolder extends BaseListAdapter.ViewHolder<PackageBean> {

    private LinearLayout layout;
    private TextView costView;
    private TextView contentView;

    @Override
    public int getLayoutId() {
        return R.layout.ac_item_package;
    }

    @Override
    public void initView(View convertView) {
        layout = (LinearLayout) convertView.findViewById(R.id.layPackage);
        costView = (TextView) convertView.findViewById(R.id.tvCost);
        contentView = (TextView) convertView.findViewById(R.id.tvContent);
    }

    @Override
    public void bindData(View convertView, PackageBean data) {
        // Both texts are taken straight from the bean, with no formatting.
        costView.setText(data.getCost());
        contentView.setText(data.getContent());
    }

    @Override
    public void highlight(PackageBean data, View convertView, int selectedPosition) {
        // Both branches set a background, so a reused row does not keep the outline of an earlier
        // selection.
        if (selectedPosition == getPosition()) {
            layout.setBackgroundResource(R.drawable.shape_stroke_green);
        } else {
            layout.setBackgroundResource(R.drawable.shape_stroke_gray2);
        }
    }
}
