/*
 * Lists the stations marked as favourites. initData reads every station from the local StationDao,
 * keeps those flagged as collected and builds the adapter from them. A long press remembers the
 * station and asks for confirmation; confirming clears its flag in the store by code, removes it
 * from the in-memory list and notifies the adapter. Pull-to-refresh reloads nothing and only stops
 * the spinner.
 */
package com.dallevan.dc.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.adapter.StationInfoListAdapter;
import com.dallevan.dc.base.database.StationDao;
import com.dallevan.dc.base.database.StationDaoImpl;
import com.dallevan.dc.base.model.StationBean;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.widget.MultiSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点收藏
 */
public class StationStoreActivity extends SwipeRefreshBaseActivity {

    private static final String TAG = StationStoreActivity.class.getSimpleName();

    private TextView titleView;
    private ListView listView;
    private Toolbar toolbar;

    private StationInfoListAdapter adapter;
    private StationDao favoriteStore;

    private List<StationBean> stations;

    private void initData() {
        favoriteStore = StationDaoImpl.getInstance(this);
        stations = new ArrayList<>();
        for (StationBean bean : favoriteStore.getAll()) {
            // Only stations flagged as collected are listed; any others in the store are skipped.
            if (bean.isCollect()) {
                stations.add(bean);
            }
        }
        adapter = new StationInfoListAdapter(this, stations);
    }

    private void initViews() {
        // initialized actionbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        initActionBar();
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("站点收藏");
        refreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        listView = (ListView) findViewById(R.id.listView);
        refreshLayout.setSwipeableChildren(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(longClickListener);
    }

    @Override
    public void onPullRefresh() {
        super.onPullRefresh();
        // Nothing is reloaded; the spinner is hidden after the base class delay.
        setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ui_station_store);
        // initData must run first, because initViews attaches the adapter it creates.
        initData();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Holds the last long-pressed station for removeDialogListener to act on.
     */
    private StationBean selectedStation = null;
    // 长按删除数据
    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            selectedStation = stations.get(position);
            DialogUtils.showAlertDialog(StationStoreActivity.this, "取消收藏该站点？", removeDialogListener);
            return false;
        }
    };

    private DialogInterface.OnClickListener removeDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (selectedStation != null) {
                // The flag is cleared in the store first, then the station is removed from the
                // list and the adapter is notified.
                favoriteStore.setCollected(selectedStation.getCode(), false);
                stations.remove(selectedStation);
                adapter.notifyDataSetChanged();
            }
        }
    };
}
