/*
 * Shows one feedback problem with a checkbox and keeps the bean's checked flag and the checkbox in
 * step.
 */
package com.dallevan.dc.a.item;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.adapter.BaseListAdapter;
import com.dallevan.dc.beans.FeedbackBean;

public class FeedbackItemHolder extends BaseListAdapter.ViewHolder<FeedbackBean> {
    private TextView problemView;
    private CheckBox checkBox;
    private FeedbackBean feedback;

    @Override
    public int getLayoutId() {
        return R.layout.ac_item_feedback;
    }

    @Override
    public void initView(View convertView) {
        checkBox = (CheckBox) convertView.findViewById(R.id.cbFeedback);
        problemView = (TextView) convertView.findViewById(R.id.tvFeedback);
    }

    @Override
    public void bindData(View convertView, FeedbackBean model) {
        // The bound bean is kept so that toggleChecked can write the new state back to it.
        feedback = model;
        problemView.setText(feedback.getProblem());
        checkBox.setChecked(feedback.isChecked());
    }

    public void toggleChecked() {
        // Both the bean and the checkbox are flipped from the checkbox's current state. bindData
        // must have run first, because feedback is only set there.
        boolean checked = checkBox.isChecked();
        feedback.setChecked(!checked);
        checkBox.setChecked(!checked);
    }
}
