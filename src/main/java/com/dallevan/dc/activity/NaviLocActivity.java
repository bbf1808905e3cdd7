/*
 * Lets the user pick a navigation destination by typing. Each change that leaves non-blank text
 * starts an asynchronous AMap input-tips query, built with the city of the last known location,
 * and onGetInputtips fills the list with the answer. Picking a tip, or confirming the raw text
 * wrapped in a Tip that carries only its name, hands it to the caller as the "tip" extra with
 * RESULT_OK and closes the screen.
 */
package com.dallevan.dc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.dallevan.dc.R;
import com.dallevan.dc.adapter.TipListAdapter;
import com.dallevan.dc.base.util.ObjectUtil;
import com.dallevan.dc.util.AppState;
import com.dallevan.dc.util.DateUtils;
import com.dallevan.dc.util.DialogUtils;

import java.util.List;

/**
 * 导航地址选择界面
 */
public class NaviLocActivity extends ExActivity implements Inputtips.InputtipsListener {

    private TipListAdapter adapter;
    private static final String TAG = NaviLocActivity.class.getSimpleName();
    /**
     * Stays empty when no location is known, and the query is then built with an empty city.
     */
    private String city = "";

    private ImageView backButton;
    private TextView confirmButton;
    private EditText addressEdit;
    private ListView resultList;

    //提示列表点击事件监听器
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter holds the tips from the latest non-empty answer that had rCode 1000.
            Tip tip = (Tip) adapter.getItem(position);
            finishWithTip(tip);
        }
    };

    //输入框文本监听
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text that is blank after trimming sends no query and leaves the previous tips in the
            // list.
            String newText = s.toString().trim();
            if (DateUtils.isNotEmpty(newText)) {
                InputtipsQuery inputQuery = new InputtipsQuery(newText, city);
                Inputtips inputTips = new Inputtips(NaviLocActivity.this, inputQuery);
                inputTips.setInputtipsListener(NaviLocActivity.this);
                inputTips.requestInputtipsAsyn();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivLeft:
                    finish();
                    break;
                case R.id.tvRight:
                    // Unlike the text watcher, this keeps the text untrimmed.
                    String keyword = addressEdit.getText().toString();
                    if (DateUtils.isEmpty(keyword)) {
                        DialogUtils.showToast(NaviLocActivity.this, "地址不能为空");
                        break;
                    }
                    // Only the name is set on this Tip, unlike a tip picked from the list.
                    Tip tip = new Tip();
                    tip.setName(keyword);
                    finishWithTip(tip);
                    break;
            }
        }
    };

    /**
     * The caller reads the chosen Tip from the "tip" extra of the result. Both list picks and the
     * confirm button end here.
     */
    private void finishWithTip(Tip tip) {
        Intent intent = new Intent();
        intent.putExtra("tip", tip);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initData() {
        // Created here because initViews binds it to the list right after.
        adapter = new TipListAdapter(this);

        if (AppState.lastLocation != null) {
            city = AppState.lastLocation.getCity();
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.ivLeft);
        confirmButton = (TextView) findViewById(R.id.tvRight);
        addressEdit = (EditText) findViewById(R.id.etNaviLoc);
        resultList = (ListView) findViewById(R.id.listView);

        resultList.setAdapter(adapter);

        addressEdit.setHint("输入终点");
        //添加输入写监听器
        addressEdit.addTextChangedListener(textWatcher);
        //添加提示列表点击事件监听器
        resultList.setOnItemClickListener(itemClickListener);

        //添加事件监听器
        backButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    //
    // 回调接口
    //

    //提示列表响应回调
    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // Only rCode 1000 is handled. Any other code, or an empty list, leaves the current tips on
        // screen.
        if (rCode == 1000) {
            if (!ObjectUtil.isEmpty(tipList)) {
                adapter.updateItems(tipList);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ui_navi);

        initData();
        initViews();
    }

}
