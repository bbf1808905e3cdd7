/*
 * A load-more bar holding one centred text view; setState picks one of three hint texts, setText
 * overrides it, and startLoadMore and stopLoadMore show or hide the text.
 */
package com.dallevan.dc.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表底部的加载更多栏。状态 0 普通，1 松开加载，2 加载中；上拉时底边距增大。
 */
public class XListViewFooter extends LinearLayout {

    private final TextView hintView;

    public XListViewFooter(Context context) {
        super(context);
        hintView = new TextView(context);
        // 12dp converted to pixels with the screen density, so density 2.0 gives 24; the int cast
        // drops any fraction.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        hintView.setPadding(padding, padding, padding, padding);
        hintView.setGravity(Gravity.CENTER);
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setState(0);
    }

    /**
     * Any value other than 1 or 2 falls back to the state 0 text.
     */
    public void setState(int state) {
        if (state == 1) {
            hintView.setText("松开加载更多");
        } else if (state == 2) {
            hintView.setText("正在加载…");
        } else {
            hintView.setText("查看更多");
        }
    }

    public void setText(String text) {
        hintView.setText(text);
    }

    public int getBottomMargin() {
        return ((LayoutParams) hintView.getLayoutParams()).bottomMargin;
    }

    public void setBottomMargin(int margin) {
        // A negative margin is ignored and the current margin stays.
        if (margin < 0) {
            return;
        }
        LayoutParams params = (LayoutParams) hintView.getLayoutParams();
        params.bottomMargin = margin;
        hintView.setLayoutParams(params);
    }

    /** 显示加载栏 */
    public void startLoadMore() {
        // Only the text view is shown or hidden; the footer row itself stays in the list.
        hintView.setVisibility(View.VISIBLE);
    }

    /** 隐藏加载栏 */
    public void stopLoadMore() {
        hintView.setVisibility(View.GONE);
    }
}
