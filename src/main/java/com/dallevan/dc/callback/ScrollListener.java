/*
 * Callback reporting a MyScrollView's new and previous scroll positions.
 */
package com.dallevan.dc.callback;

import com.dallevan.dc.widget.MyScrollView;

/**MyScrollView滑动监听
 */
public interface ScrollListener {
    void onScrollChanged(MyScrollView scrollView, int dx, int dy, int oldx, int oldy);
}
