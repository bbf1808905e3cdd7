package com.dallevan.dc.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dallevan.dc.R;
import com.dallevan.dc.adapter.FeedBackListAdapter;
import com.dallevan.dc.base.util.ObjectUtil;
import com.dallevan.dc.beans.FeedBack;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RGetFeedbackReply;
import com.dallevan.dc.http.rdata.RetData;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's feedback with the system's replies (GetFeedbackReply), ten at a time: pull down to
 * refresh, load more after the last feedback_id shown. loadMode tells a reply whether it replaces
 * or extends the list.
 */
public class FeedbackQueryActivity extends ExActivity implements XListView.XListViewListener {

    private static final int PAGE_SIZE = 10;

    private Toolbar toolbar;
    private TextView titleView;

    private XListView listView;
    private FeedBackListAdapter adapter;
    private List<FeedBack> feedbacks;

    /**
     * 1 = refresh (replace the list), 2 = load more (append).
     */
    private int loadMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ui_feedback_query);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        initActionBar();
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.feedback_query_title);

        feedbacks = new ArrayList<>();
        listView = (XListView) findViewById(R.id.xlFeedback);
        adapter = new FeedBackListAdapter(this, feedbacks);
        listView.setAdapter(adapter);
        // Load-more stays off until a full page arrives.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    @Override
    protected void loadData() {
        loadMode = 1;
        try {
            DialogUtils.showProgressIfAlive(this, R.string.loading);
            apiService.getFeedbackReply(viewId, PAGE_SIZE, "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        loadMode = 1;
        try {
            apiService.getFeedbackReply(viewId, PAGE_SIZE, "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        loadMode = 2;
        try {
            String lastId = feedbacks.isEmpty() ? "0" : feedbacks.get(feedbacks.size() - 1).getId();
            apiService.getFeedbackReply(viewId, PAGE_SIZE, lastId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopLoading() {
        if (loadMode == 1) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
        }
    }

    @Subscribe
    public void onHttpResponseListener(EventRelayHost.Box value) {
        Object object = value.value;
        if (object instanceof RData) {
            if (viewId != ((RData) object).getViewId()) return;
        }
        DialogUtils.dismissProgress();
        if (object instanceof RetData) {
            RetData retData = (RetData) object;
            if (retData.getResult() != 0) {
                DialogUtils.showToast(this, messageProvider.getErrorMessage(retData.getResult()));
                if (retData.getReqCode() == 108) {
                    stopLoading();
                }
            }
        } else if (object instanceof RGetFeedbackReply) {
            List<FeedBack> page = ((RGetFeedbackReply) object).getInfo();
            stopLoading();
            if (loadMode == 1) {
                feedbacks.clear();
            }
            if (!ObjectUtil.isEmpty(page)) {
                feedbacks.addAll(page);
            }
            // A full page suggests more may follow.
            listView.setPullLoadEnable(page != null && page.size() >= PAGE_SIZE);
            adapter.updateItems(feedbacks);
        } else if (object instanceof ErrorData) {
            ErrorData errorData = (ErrorData) object;
            DialogUtils.showToast(this, errorData.getInfo());
            if (errorData.getReqCode() == 108) {
                stopLoading();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
