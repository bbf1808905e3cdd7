/*
 * Lists account bills in a sticky-header list with pull-to-refresh and paged load-more, fetching
 * ten records per request through apiService.fetchBills. loadMode records which gesture started
 * the pending request, so the Otto response handler knows whether to replace or append and which
 * indicator to stop. Paging keeps pageIndex and passes the last bill's accountRecordId as a
 * cursor. Load-more stays enabled only while the latest page came back full.
 */
package com.dallevan.dc.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dallevan.dc.R;
import com.dallevan.dc.adapter.BillListAdapter;
import com.dallevan.dc.base.util.ObjectUtil;
import com.dallevan.dc.beans.BillBean;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.http.rdata.BillBeanList;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RetData;
import com.dallevan.dc.widget.MultiSwipeRefreshLayout;
import com.dallevan.dc.widget.StickyHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class BillActivity extends SwipeRefreshBaseActivity implements StickyHeaderListView.OnLoadMoreListener {

    private static final String logTag = BillActivity.class.getSimpleName();

    private Toolbar toolbar;
    private TextView titleView;

    private StickyHeaderListView listView;

    private List<BillBean> bills;
    private BillListAdapter adapter;

    /**
     * 1 means refresh or first load, and it is the default, so the first response from loadData
     * replaces the list. 2 means load more.
     */
    private int loadMode = 1;

    /**
     * Index of the last page appended, reset to 0 by a refresh response with data.
     */
    private int pageIndex = 0;
    private int lastPageSize = 0;

    /**
     * Requests the first page: ten records, page index 0 and record id 0.
     */
    private void queryBills(boolean show) {
        try {
            apiService.fetchBills(viewId, 10, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullRefresh() {
        super.onPullRefresh();
        loadMode = 1;
        queryBills(true);
    }

    @Override
    protected void loadData() {
        // Initial load hook from the base class. It shows progress only while the activity is
        // alive and leaves loadMode at 1.
        try {
            DialogUtils.showProgressIfAlive(this, R.string.bill_query);
            apiService.fetchBills(viewId, 10, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        loadMode = 2;
        try {
            // After two full pages, pageIndex is 1, so this requests page 2 with the id of the
            // twentieth bill. pageIndex advances only when a response with data arrives.
            int accountRecordId = 0;
            if (!ObjectUtil.isEmpty(bills)) {
                accountRecordId = bills.get(bills.size() - 1).getAccountRecordId();
            }
            apiService.fetchBills(viewId, 10, pageIndex + 1, accountRecordId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ui_bill);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        initActionBar();
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("账单");

        refreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        listView = (StickyHeaderListView) findViewById(R.id.stickyListView);
        refreshLayout.setSwipeableChildren(R.id.stickyListView);
        bills = new ArrayList<>();
        adapter = new BillListAdapter(this);
        listView.setAdapter(adapter);
        // Load-more is off until a full page arrives.
        listView.setPullLoadEnable(false);
        listView.setListViewListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissProgress();
    }

    @Subscribe
    public void onHttpResponseListener(EventRelayHost.Box value) {

        DialogUtils.dismissProgress();

        Object object = value.value;

        if (object instanceof RData) {
            if (viewId != ((RData) object).getViewId()) return;
        }

        if (object instanceof RetData) {

            RetData retData = (RetData) object;
            int resultCode = retData.getResult();

            // A failed request with code 205 stops whichever indicator loadMode points at, so
            // neither spinner stays running.
            if (resultCode != 0) {
                DialogUtils.showToast(this, messageProvider.getErrorMessage(resultCode));
                switch (retData.getReqCode()) {
                    case 205:
                        if (loadMode == 1) {
                            setRefreshing(false);
                        } else if (loadMode == 2) {
                            listView.stopLoadMore();
                        }
                        break;
                }
            }

        } else if (object instanceof BillBeanList) {

            BillBeanList billBeanList = (BillBeanList) object;

            // A non-empty page from a refresh resets pageIndex and clears the list before adding;
            // a non-empty page from load-more increments pageIndex. A page of 10 keeps load-more
            // on, and a page of 7 turns it off.
            if (!ObjectUtil.isEmpty(billBeanList.getBillList())) {
                if (loadMode == 1) {
                    setRefreshing(false);
                    pageIndex = 0;
                    bills.clear();
                } else if (loadMode == 2) {
                    listView.stopLoadMore();
                    pageIndex++;
                }
                lastPageSize = billBeanList.getBillList().size();
                bills.addAll(billBeanList.getBillList());

                if (lastPageSize >= 10) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                adapter.updateItems(bills);
            } else {
                // An empty page only stops the indicator; the list and the load-more flag stay as
                // they were.
                if (loadMode == 1) {
                    setRefreshing(false);
                } else if (loadMode == 2) {
                    listView.stopLoadMore();
                }
            }

        } else if (object instanceof ErrorData) {
            ErrorData errorData = (ErrorData) object;
            DialogUtils.showToast(this, errorData.getInfo());
            // Same handling as a failed 205 result: stop the active indicator.
            switch (errorData.getReqCode()) {
                case 205:
                    if (loadMode == 1) {
                        setRefreshing(false);
                    } else if (loadMode == 2) {
                        listView.stopLoadMore();
                    }
                    break;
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
