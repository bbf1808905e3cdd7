/*
 * A ScrollView that reports edge and scroll events to a ScrollListener and adds a
 * drag-past-the-edge effect. During a touch, handleTouch moves the single child by the finger's
 * travel whenever the view cannot scroll further that way, and on release it slides the child back
 * in 200 ms. Once initScrollContent has been called, each release also schedules a check 200 ms
 * later. That check calls onReachBottom within 20 px of the end, onReachTop at scroll 0, or
 * onScrolling otherwise. Scroll changes are forwarded to onScrollChanged2.
 */
package com.dallevan.dc.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class LazyScrollView extends ScrollView {

    private ScrollListener scrollListener;
    /**
     * Set only by initScrollContent; the delayed edge check reads it.
     */
    private View scrollContent;
    private Handler handler;
    /**
     * Set in onFinishInflate. scrollContent, the touch listener and the handler exist only after
     * initScrollContent() is called.
     */
    private View contentView;// 唯一的孩子View
    private float lastTouchY;// 上次滑动到的点
    private boolean touchStarted = false;// 滑动事件是否已经开始
    /**
     * Empty means no drag offset. The first edge drag stores the child's resting bounds, and
     * resetPosition empties them again.
     */
    private Rect originalBounds = new Rect();

    public LazyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://按下
                    Log.d("info", "down");
                    break;
                case MotionEvent.ACTION_UP://抬起
                    // 首先判断ScrollView滚动是否到了底部啊
                	 
                    if (scrollContent != null && scrollListener != null) {
                        // The check runs 200 ms after release, so it sees the position reached by
                        // then, not at the moment of release; what 1 matches the 0x01 case.
                        handler.sendMessageDelayed(handler.obtainMessage(1), 200);
                    }
                    break;
            }
            // Returning false lets the ScrollView still handle every event.
            return false;
        }
    };

    private void initListeners() {
    	 setOnTouchListener(touchListener);
        // The no-argument Handler binds to the Looper of the thread calling initScrollContent.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0x01:
                        // Bottom is checked first, so content shorter than the view plus 20 px
                        // reports bottom even at scroll 0. For example, view 800, scroll 1200 and
                        // content 2010 give 2000 >= 1990, which reports bottom.
                        if ((getHeight() + getScrollY()) >= scrollContent.getMeasuredHeight() - 20) {
                            // 说明已经到了底部,通知滑动监听器，触发加载更多操作
                            if (scrollListener != null)
                            	scrollListener.onReachBottom();
                           
                        } else if (getScrollY() == 0) {
                            // 说明已经到了顶部,通知滑动监听器，触发刷新操作
                            if (scrollListener != null)
                            	scrollListener.onReachTop();
                        } else {
                            // 正在滑动
                            if (scrollListener != null)
                            	scrollListener.onScrolling();
                        }
                        break;
                }
            }
        };
    }

    /**
     * 复位
     */
    public void resetPosition() {
        // 开启动画
        TranslateAnimation am = new TranslateAnimation(0, 0, contentView.getTop() - originalBounds.top, 0);
        am.setDuration(200);
        // 开始动画
        contentView.startAnimation(am);

        // The animation's start offset was read before this layout, so the child snaps back while
        // appearing to slide from where it was dragged.
        contentView.layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
        // Clearing the bounds makes hasOffset false, and the next edge drag records fresh bounds.
        originalBounds.setEmpty();
    }

    /**
     * 处理滑动
     * 
     * @param ev
     */
    public void handleTouch(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                lastTouchY = ev.getY();
                Log.e("sean", "*1****" + lastTouchY);
                break;
            case MotionEvent.ACTION_UP://抬起
            case MotionEvent.ACTION_CANCEL:
                lastTouchY = 0;
                touchStarted = false;
                if (hasOffset()) {// 如果有偏移量，则立刻复位
                    resetPosition();
                }
                break;
            case MotionEvent.ACTION_MOVE://移动
                // When no DOWN position was recorded, the first MOVE only stores the position and
                // moves nothing.
                if (lastTouchY == 0 && !touchStarted) {
                    lastTouchY = ev.getY();
                    touchStarted = true;
                } else {
                    // 计算滑动的偏移量
                    float lastY = lastTouchY;
                    float currentY = ev.getY();
                    // Positive when the finger moves up; e.g. y 300 to 280 gives 20 px. The
                    // ScrollView's own handling does the scrolling.
                    int changePx = (int) (lastY - currentY);
                    lastTouchY = currentY;
                    // 只在滚动视图到边界的时候进行接管 (it cannot scroll further this way)
                    if (!canScrollVertically(changePx)) {
                        // Saved once per drag, so the resting bounds survive many moves.
                        if (originalBounds.isEmpty()) {
                            originalBounds.set(contentView.getLeft(), contentView.getTop(),
                                            contentView.getRight(), contentView.getBottom());
                        }
                        // The child follows the finger; for example, dragging down 20 px at the
                        // top gives changePx -20 and moves the child down 20 px.
                        contentView.layout(contentView.getLeft(), contentView.getTop() - changePx,
                                contentView.getRight(), contentView.getBottom() - changePx);
                    }
                }
                break;
        }
    }

    /**
     * 判断当的区域是否有偏移量（也就是说，是否发生了一次滑动）
     * 
     * @return 如果有偏移量则返回true,否则返回false
     */
    public boolean hasOffset() {
        return !originalBounds.isEmpty();
    }

    /**
     * 判断当前的区域是否处于顶点或者底点了
     * 
     * @return 如果判断结果为(在顶点或者底点了)，则返回true； 否则，返回false
     */
    public boolean isAtEdge() {

        int srollContentHeight = contentView.getMeasuredHeight();
        int scrollViewHeight = this.getHeight();

        int maxHeight = srollContentHeight - scrollViewHeight;// 留出的最大空间

        int offset = getScrollY();

        // maxHeight is the largest scroll offset, and equality must be exact, so any offset
        // between the edges returns false.
        if (offset == 0 || offset == maxHeight)
            return true;
        else
            return false;
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    /**
     * 初始化滑动视图
     */
    public void initScrollContent() {
        // Needs the child to exist already. Without this call the edge callbacks never fire,
        // though onScrollChanged2 still does.
        scrollContent = getChildAt(0);
        if (scrollContent != null) {
            initListeners();
        }
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            // With no child, contentView stays null and onTouchEvent skips the drag handling.
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Runs for every scroll change, even without initScrollContent.
            scrollListener.onScrollChanged2(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.onTouchEvent(ev);
        } else {
            // The drag handling runs first, and the ScrollView still gets every event afterwards.
            handleTouch(ev);
            return super.onTouchEvent(ev);
        }
    }

    /**
     * 设置滚动接口
     * 
     * @param scrollListener
     */
    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 滚动接口
     */
    public interface ScrollListener {
        public void onScrolling();

        // 滚动到顶部，用于实现下拉刷新
        public void onReachTop();

        // 滚动到底部，用于实现加载更多
        public void onReachBottom();
        
        public void onScrollChanged2(int l, int t, int oldl, int oldt);
    }
}
