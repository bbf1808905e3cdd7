/*
 * A ListView with a text header row for pull-to-refresh and an XListViewFooter for load-more.
 * onTouchEvent measures the pull from the down point and calls onRefresh past REFRESH_DISTANCE; a
 * footer click calls onLoadMore. The refreshing and loading flags block repeat calls until
 * stopRefresh or stopLoadMore.
 */
package com.dallevan.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头（位置 0）和加载更多栏的列表。列表在顶部时下拉超过一定距离松开即刷新，点击加载栏加载更多。
 */
public class XListView extends ListView {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Threshold in raw pixels from getRawY, not dp, and the pull must be strictly greater than it.
     */
    private static final int REFRESH_DISTANCE = 60;

    private TextView headerView;
    private XListViewFooter footerView;
    private XListViewListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = true;
    private boolean refreshing;
    private boolean loading;
    /**
     * Raw y of the last ACTION_DOWN; -1 means no gesture is being tracked, so moves and releases
     * without a down are ignored.
     */
    private float downY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText("下拉刷新");
        headerView.setVisibility(View.GONE);
        addHeaderView(headerView, null, false);
        footerView = new XListViewFooter(context);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (enable) {
            footerView.startLoadMore();
        } else {
            footerView.stopLoadMore();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        headerView.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footerView.setState(0);
    }

    public void showLoadMore() {
        footerView.setState(0);
    }

    public void showNoMore() {
        // Only changes the text; pullLoadEnabled is unchanged, so a footer click still calls
        // onLoadMore unless setPullLoadEnable(false) is called.
        footerView.setText("没有更多了");
    }

    private void startLoadMore() {
        // Once loading is true further clicks do nothing until stopLoadMore clears it.
        if (pullLoadEnabled && !loading && listener != null) {
            loading = true;
            footerView.setState(2);
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward pull with the first item showing updates the header: a finger
                // down at 300 moving to 340 shows it with the pull hint, and past 360 it shows the
                // release hint.
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && downY >= 0 && ev.getRawY() - downY > 0) {
                    headerView.setVisibility(View.VISIBLE);
                    headerView.setText(ev.getRawY() - downY > REFRESH_DISTANCE ? "松开刷新" : "下拉刷新");
                }
                break;
            default:
                // Up, cancel and every other action end the gesture: a pull from 300 released at
                // 400 (more than 60) starts the refresh, while a shorter pull hides the header
                // unless a refresh is running.
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && downY >= 0 && ev.getRawY() - downY > REFRESH_DISTANCE) {
                    // Set before calling the listener and cleared only by stopRefresh, so the
                    // header keeps the refreshing text even when no listener is set.
                    refreshing = true;
                    headerView.setText("正在刷新…");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    headerView.setVisibility(View.GONE);
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
