/*
 * Shows a static page from the ac_ui_clause layout with a fixed title; its back button only
 * finishes the screen.
 */
package com.dallevan.dc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevan.dc.R;

/**
 * 功能：注册时用户条款
 */
public class ClauseActiity extends ExActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ui_clause);

        initView();
    }

    /**
     * The layout supplies both views, and the listener closes this screen without setting a
     * result.
     */
    private void initView() {
        ((TextView)findViewById(R.id.tvTitle)).setText(getString(R.string.registclausebtn));
        ((ImageView) findViewById(R.id.btnLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClauseActiity.this.finish();
            }
        });
    }
}
