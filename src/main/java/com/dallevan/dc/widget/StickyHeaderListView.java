/*
 * Adds a pull-up load-more footer to a sticky-header list. A touch listener follows raw finger
 * movement and grows the footer's bottom margin while the last item is visible. Releasing past a
 * threshold starts a load, and a Scroller animates the margin back to zero through computeScroll.
 * The loading flag allows only one load at a time until stopLoadMore clears it. setPullLoadEnable
 * turns the threshold state and the footer click on or off, and the footer is added on the first
 * setAdapter call.
 */
package com.dallevan.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Scroller;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StickyHeaderListView extends StickyListHeadersListView {

    private boolean pullLoadEnabled;
    private XListViewFooter footer;
    private int totalItemCount;
    private boolean loading;
    /**
     * -1 means there is no reference point yet; the touch handler takes the current raw y when it
     * sees -1.
     */
    private float lastRawY = -1;
    /**
     * Set to 1 when the reset animation starts; computeScroll moves the footer only while it is 1.
     */
    private int footerScrolling;
    private Scroller scroller;
    private boolean initialized = false;

    private OnLoadMoreListener listener;
    int screenHeight;
    int lastTouchY = 0;
    public StickyHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setUpView(context);

    }
    public StickyHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpView(context);
    }
    public StickyHeaderListView(Context context) {
        super(context);
        setUpView(context);
    }

    private void updateFooterOffset(float delta) {
        // The footer state changes only when pull loading is on and no load is running; for
        // example, a margin of 20 plus a delta of 10 gives 30, which is above 25, so the state
        // becomes 1.
        int margin = this.footer.getBottomMargin() + (int) delta;
        if (this.pullLoadEnabled && !this.loading) {
            if (margin > 25) {
                this.footer.setState(1);
            } else {
                this.footer.setState(0);
            }
        }
        this.footer.setBottomMargin(margin);
    }

    private void resetFooterHeight() {
        int bottomMargin = this.footer.getBottomMargin();
        if (bottomMargin > 0) {
            this.footerScrolling = 1;
            // Scrolls y from the current margin down to 0 over 300 ms; computeScroll copies each
            // step into the margin.
            this.scroller.startScroll(0, bottomMargin, 0,
                    -bottomMargin, 300);
            invalidate();
        }
    }

    /**
     * While loading is set, updateFooterOffset leaves the footer state alone and no further load
     * starts until stopLoadMore clears it.
     */
    private void startLoadMore() {
        if (this.loading) {
            return;
        }
        this.loading = true;
        this.footer.setState(2);
        if (this.listener != null) {
            this.listener.onLoadMore();
        }
    }

    private void setUpView(Context context) {
        this.screenHeight = getResources()
                .getDisplayMetrics().heightPixels;
        this.scroller = new Scroller(context,
                new DecelerateInterpolator());
        setOnScrollListener(this.scrollListener);
        setOnTouchListener(this.touchListener);
        this.footer = new XListViewFooter(context);
    }

    public void setListViewListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnabled = enable;
        // Disabling leaves the loading flag unchanged and only removes the footer's click handler.
        if (!this.pullLoadEnabled) {
            this.footer.stopLoadMore();
            this.footer.setOnClickListener(null);
            return;
        }
        this.loading = false;
        this.footer.startLoadMore();
        this.footer.setState(0);
        this.footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickyHeaderListView.this.startLoadMore();
            }
        });
    }

    public void stopLoadMore() {
        if (this.loading) {
            this.loading = false;
            this.footer.setState(0);
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (lastRawY == -1) {
                lastRawY = event.getRawY();
            }

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    lastRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastTouchY = (int) event.getY();
                    float deltaY = event.getRawY() - lastRawY;
                    lastRawY = event.getRawY();

                    // The footer moves only when the last item is visible and the footer is
                    // already pulled out or the finger moves up; dividing by 1.8 damps the motion,
                    // so a 36-pixel upward move adds 20 to the margin.
                    if (getLastVisiblePosition() == StickyHeaderListView.this.totalItemCount - 1
                            && (StickyHeaderListView.this.footer.getBottomMargin() > 0 || deltaY < 0)) {
                        updateFooterOffset(-deltaY / 1.8f);
                    }
                    break;

                default:
                    // Up, cancel and any other action clear the reference point; a release past 25
                    // with loading enabled starts a load before the footer shrinks back.
                    lastRawY = -1;
                    if (getLastVisiblePosition() == StickyHeaderListView.this.totalItemCount - 1) {
                        if(pullLoadEnabled && footer.getBottomMargin() > 25){
                            startLoadMore();
                        }
                        resetFooterHeight();
                    }
                    break;
            }
            // Returning false leaves the event to the list, so normal scrolling continues
            // alongside the footer pull.
            return false;
        }

    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Cached so the touch handler can tell when the last visible position is the final
            // item.
            StickyHeaderListView.this.totalItemCount = totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            if (this.footerScrolling == 1) {
                this.footer.setBottomMargin(this.scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void setAdapter(StickyListHeadersAdapter adapter) {
        super.setAdapter(adapter);


        // Prevents the footer from being added again when a later adapter replaces the first.
        if(!this.initialized) {
            this.initialized = true;

            // first adapter set: attach the footer view
            addFooterView(footer);
        }
    }
}
