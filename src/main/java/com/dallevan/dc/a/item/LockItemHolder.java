/*
 * Shows a lock as an icon and a short label. The icon is gray unless the lock can be rented and
 * its state string equals "1". The label is taken from the lock id.
 */
package com.dallevan.dc.a.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.adapter.BaseListAdapter;
import com.dallevan.dc.beans.LockBean;
import com.dallevan.dc.util.DateUtils;

public class LockItemHolder extends BaseListAdapter.ViewHolder<LockBean> {
    private ImageView lockIcon;
    private TextView lockText;

    @Override
    public int getLayoutId() {
        return R.layout.ac_item_lock;
    }

    @Override
    public void initView(View convertView) {
        lockIcon = (ImageView) convertView.findViewById(R.id.ivLock);
        lockText = (TextView) convertView.findViewById(R.id.tvLock);
    }

    @Override
    public void bindData(View convertView, LockBean model) {
        String lockId = model.getLockId();
        // getLockState() must be non-null here, since equals is called on it whenever getCanRent()
        // is true.
        if (!model.getCanRent() || !model.getLockState().equals("1")) {
            // Either background is always set, so a reused row never keeps the icon of an earlier
            // lock.
            lockIcon.setBackgroundResource(R.drawable.site_grey);
        } else {
            lockIcon.setBackgroundResource(R.drawable.site_bg);
        }
        // Only 18-character ids get a label: characters 16 and 17 plus "桩", e.g. an id ending "07"
        // shows "07桩". Other ids clear it.
        if (DateUtils.isNotEmpty(lockId) && lockId.length() == 18) {
            lockText.setText(lockId.substring(16) + "桩");
        } else {
            lockText.setText("");
        }
    }
}
