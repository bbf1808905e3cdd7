/*
 * Base for screens with a MultiSwipeRefreshLayout. A subclass assigns refreshLayout in onCreate;
 * onPostCreate then routes the swipe gesture to onPullRefresh, which subclasses override while
 * calling super. setRefreshing(true) shows the spinner at once, and setRefreshing(false) hides it
 * after one second.
 */
package com.dallevan.dc.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.dallevan.dc.widget.MultiSwipeRefreshLayout;

/**
 * 刷新控制基类
 */
public abstract class SwipeRefreshBaseActivity extends ExActivity {

    protected MultiSwipeRefreshLayout refreshLayout;

    private boolean refreshing = false;

    /**
     * 设置刷新控制状态
     */
    public void setRefreshing(boolean refresh) {
        if (refreshLayout != null) {
            if (!refresh) {
                refreshing = false;
                // Hiding waits 1000 ms, so even a fast reply keeps the spinner visible briefly.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because refreshLayout may have been cleared during the
                        // delay.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);
            } else {
                refreshLayout.setRefreshing(true);
            }
        }
    }

    /**
     * 下拉刷新回调
     */
    public void onPullRefresh() {
        // 标记为刷新中
        refreshing = true;
    }

    void initRefreshListener() {
        // 刷新控制器不为空
        if (refreshLayout != null) {
            // The swipe gesture is wired to onPullRefresh, only when a subclass has set
            // refreshLayout.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onPullRefresh();
                }
            });
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after the subclass onCreate, so refreshLayout is already assigned when the listener
        // is attached.
        super.onPostCreate(savedInstanceState);
        // 刷新控制器初始化
        initRefreshListener();
    }

}
