/*
 * Shows the user's car records in a pull-to-refresh list, ten per request, and opens a detail
 * screen for a tapped record. onCreate and onRefresh ask for the first page, and onLoadMore asks
 * for the next page after the last listed record. Each sets loadMode, so the shared bus handler
 * knows whether to replace or append the results. Only that handler updates page, total and
 * records, and it turns load-more on or off by comparing the listed count with the server total.
 * Responses are matched to this screen by viewId.
 */
package com.dallevan.dc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dallevan.dc.R;
import com.dallevan.dc.adapter.RecordListAdapter;
import com.dallevan.dc.beans.RecordBean;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RecordBeanList;
import com.dallevan.dc.http.rdata.RetData;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class CarRecordActivity extends ExActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, XListView.XListViewListener {

    private XListView listView;
    private RecordListAdapter adapter;
    /**
     * This is the same list object given to the adapter, so clearing or adding here and then
     * calling notifyDataSetChanged updates the rows without setting the items again.
     */
    private List<RecordBean> records;

    /**
     * page is the last page loaded, counted from 0, and total is the server's record count.
     * loadMode is 1 for a refresh and 2 for a load more; it starts at 1, so the first response
     * from onCreate is handled as a refresh.
     */
    private int page = 0, total = 0, loadMode = 1;

    private void initViews() {
        ((ImageView) findViewById(R.id.btnLeft)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.record_title));

        records = new ArrayList<>();
        listView = (XListView) findViewById(R.id.xlCarRecord);
        // Load more starts off and is turned on only after a response shows more records in total
        // than are listed.
        listView.setPullLoadEnable(false); //禁用加载更多
        listView.setPullRefreshEnable(true); //开启刷新
        listView.setXListViewListener(this);
        listView.setVerticalScrollBarEnabled(false);
        adapter = new RecordListAdapter(this);
        listView.setAdapter(adapter);
        adapter.setItems(records);
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onRefresh() {
        // A refresh asks for page 0 with no anchor id; page itself is reset only when the response
        // arrives.
        loadMode = 1;
        try {
            apiService.getRecords(viewId, 10, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        loadMode = 2;
        try {
            // The anchor is the ID of the last listed record, or 0 when the list is empty.
            int dataId = 0;
            if (records.size() != 0) {
                dataId = records.get(records.size() - 1).getID();
            }
            // page advances only when the response arrives, so a request that gets no record list
            // leaves it unchanged and the next pull asks for the same page.
            apiService.getRecords(viewId, 10, page + 1, dataId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ui_record);
        initViews();
        try {
            DialogUtils.showProgressIfAlive(this, R.string.loading);
            apiService.getRecords(viewId, 10, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onHttpResponseListener(EventRelayHost.Box data) {
        Object o = data.value;
        DialogUtils.dismissProgress();
        // Only RData values are checked against viewId; a value of another type skips this check
        // and goes on to the type tests below.
        if (o instanceof RData) {
            int viewId = ((RData) o).getViewId();
            if (viewId != this.viewId) {
                return;
            }
        }
        if (o instanceof RetData) {
            RetData resp = (RetData) o;
            if (resp.getResult() != 0) {
                DialogUtils.showToast(this, messageProvider.getErrorMessage(resp.getResult()));
                // Only request code 204 stops the refresh or load-more spinner here; a failed
                // result with another code only shows the toast.
                if (resp.getReqCode() == 204) {
                    if (loadMode == 1) {
                        listView.stopRefresh();
                    } else if (loadMode == 2) {
                        listView.stopLoadMore();
                    }
                }
            }
        } else if (o instanceof RecordBeanList) {
            RecordBeanList b = (RecordBeanList) o;
            // A reply with no info or no record list stops the spinner but leaves records, page
            // and total as they were.
            if (b.getInfo() != null && b.getInfo().getRecordList() != null) {
                RecordBeanList.ResultBean info = b.getInfo();
                if (loadMode == 1) {
                    listView.stopRefresh();
                    page = 0;
                    records.clear();
                } else if (loadMode == 2) {
                    listView.stopLoadMore();
                    page = page + 1;
                }
                // Example with total 25 and ten per page: a refresh leaves 10 records, and 10 <
                // 25, so load more is shown. Two loads bring 20 and then 25 records with page at
                // 2, and 25 is not below 25, so no more is shown.
                total = info.getTotal();
                records.addAll(info.getRecordList());
                // Load more stays on while fewer records are shown than the total.
                if (records.size() < total) {
                    listView.showLoadMore();
                    listView.setPullLoadEnable(true); //开启加载更多
                } else {
                    listView.showNoMore();
                    listView.setPullLoadEnable(false); //禁用加载更多
                }
                adapter.notifyDataSetChanged();
            } else {
                if (loadMode == 1) {
                    listView.stopRefresh();
                } else if (loadMode == 2) {
                    listView.stopLoadMore();
                }
            }
        } else if (o instanceof ErrorData) {
            DialogUtils.dismissProgress();
            ErrorData error = (ErrorData) o;
            DialogUtils.showToast(this, error.getInfo());
            if (error.getReqCode() == 204) {
                if (loadMode == 1) {
                    listView.stopRefresh();
                } else if (loadMode == 2) {
                    listView.stopLoadMore();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i maps to records.get(i - 1), so the first record sits at position 1.
        RecordBean recordBean = records.get(i - 1);
        Bundle bundle = new Bundle();
        // The record goes to the detail screen as a Serializable under the "carRecord" key.
        bundle.putSerializable("carRecord", recordBean);
        AppNavigator.INSTANCE.startActivityByIndex(AppNavigator.ACTIVITY_IDX_DETAIL, bundle);
    }
}
