/*
 * Places children left to right and wraps them onto a new row when they reach the width. onMeasure
 * lets RelativeLayout measure the children, then computes each child's box and stores it in
 * childBounds, keyed by view. onLayout only places children from that table, so it depends on a
 * measure pass for the current children. Children are 10 px apart, rows 5 px apart, and each row
 * is as tall as its tallest child.
 */
package com.dallevan.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Hashtable;

public class FlowLayout extends RelativeLayout {

    private class ChildBounds {

        int left;
        int top;
        int right;
        int bottom;
    }

    private int horizontalSpacing = 10;
    private int verticalSpacing = 5;
    int rowTop;
    int childRight, childBottom;
    /**
     * Keyed by view identity and refilled on every measure pass.
     */
    Hashtable<View, ChildBounds> childBounds = new Hashtable<View, ChildBounds>();




    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }


    int childLeft;

    // 递归累加同一行中前面子View的宽度与间距，得到左边界
    public int computeLeft(int sChildPos, int queryPos) {
        // sChildPos is the child's index within its row and queryPos its index in the layout. For
        // example, the third child of a row whose first two are 40 and 60 wide gets 40+10+60+10 =
        // 120. The recursion is as deep as the row is long.
        if (sChildPos > 0) {
            return computeLeft(sChildPos - 1, queryPos - 1) + this.getChildAt(queryPos - 1).getMeasuredWidth()
                    + horizontalSpacing;
        } else {
            return 0;
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);

            ChildBounds cb = childBounds.get(child);

            if (cb != null) {
                child.layout(cb.left, cb.top, cb.right, cb.bottom);

            } else {
                // A child with no stored bounds is not laid out and keeps its previous position.
                Log.i("MyLayout", "error");
            }

        }



    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is the spec's size whatever its mode.
        int sWidth = MeasureSpec.getSize(widthMeasureSpec);

        this.childLeft = 0;
        this.childRight = 0;
        this.rowTop = 0;
        this.childBottom = 0;
        int childCount = this.getChildCount();
        int startPoint = 0;
        int rowHeight = 0;

        for (int i = 0; i < childCount; i++) {
            ChildBounds cb = new ChildBounds();

            View child = this.getChildAt(i);

            // First tries the child at the end of the current row.
            childLeft = computeLeft(i - startPoint, i);

            childRight = childLeft + child.getMeasuredWidth();

            // 超出宽度时换行
            if (childRight >= sWidth && i > startPoint) {
                // Uses >=, so a child ending exactly at the width also wraps; the first child of a
                // row never does. The row advances by its tallest child plus spacing.
                startPoint = i;
                // After wrapping, i - startPoint is 0, so the child starts at x 0.
                childLeft = computeLeft(i - startPoint, i);
                childRight = childLeft + child.getMeasuredWidth();
                rowTop += rowHeight + verticalSpacing;
                rowHeight = 0;

            }
            // Updated after a possible wrap, so the height counts toward the row this child ends
            // up on.
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());

            // Each child is top-aligned in its row, and its bottom uses its own height, not the
            // row's.
            childBottom = rowTop + child.getMeasuredHeight();

            cb.left = childLeft;
            cb.top = rowTop;
            cb.right = childRight;
            cb.bottom = childBottom;

            childBounds.put(child, cb);

        }

        // Height is the bottom of the last row's tallest child, or 0 when there are no children.
        this.setMeasuredDimension(sWidth, rowTop + rowHeight);
    }


}
