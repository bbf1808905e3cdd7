/*
 * A ScrollView subclass that adds no behaviour; both constructors pass straight through, the
 * second allowing use from XML layouts.
 */
package com.dallevan.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView，滚动监听见 callback.ScrollListener。
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
