/*
 * Shows a fixed list of four help topic titles in a RecyclerView with vertical dividers, built by
 * TextListAdapter, plus a back button that closes the screen.
 */
package com.dallevan.dc.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.adapter.TextListAdapter;
import com.dallevan.dc.a.divider.DividerItemDecoration;

import java.util.Arrays;
import java.util.List;

/**
 * 帮助
 */

public class HelpActivity extends ExActivity implements View.OnClickListener {

    private ImageView backButton;

    private RecyclerView recyclerView;

    private String[] titles = {"租车方法", "租车还车问题", "车锁问题", "App问题"};
    private List<String> items;
    private TextListAdapter adapter;


    /**
     * Must run before initViews, which sets this adapter on the RecyclerView.
     */
    private void initData() {
        // Arrays.asList gives a fixed-size list backed by titles, so the adapter's data cannot
        // grow or shrink.
        items = Arrays.asList(titles);
        adapter = new TextListAdapter(this, items);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.help));

        backButton = (ImageView) findViewById(R.id.btnLeft);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        backButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ui_help);

        initData();
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener; any other id does nothing.
        switch (view.getId()) {

            case R.id.btnLeft: // 退出
                finish();
                break;

            default:
                break;
        }
    }
}
