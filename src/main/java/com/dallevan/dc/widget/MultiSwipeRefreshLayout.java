/*
 * Lets SwipeRefreshLayout start a refresh only when a chosen child view is at its top, by
 * overriding canChildScrollUp with checks on views found once by id.
 */
package com.dallevan.dc.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新布局：由指定的子视图决定能否继续向上滚动，只有它们都到顶时才触发刷新。
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private View[] swipeableChildren;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call after the children exist; an id not found gives a null entry, which canChildScrollUp
     * skips.
     */
    public void setSwipeableChildren(int... ids) {
        swipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            swipeableChildren[i] = findViewById(ids[i]);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        // No children set returns false, so refresh is always allowed; one visible child at its
        // top (direction -1) also allows it; if every listed child is hidden or null, returning
        // true blocks it.
        if (swipeableChildren != null && swipeableChildren.length > 0) {
            for (View view : swipeableChildren) {
                if (view != null && view.isShown() && !view.canScrollVertically(-1)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
