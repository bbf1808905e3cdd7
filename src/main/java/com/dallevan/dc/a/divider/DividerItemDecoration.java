/*
 * Draws a divider after each visible child of a RecyclerView, using the drawable from the theme's
 * listDivider attribute. getItemOffsets reserves room below or to the right of every item, sized
 * by the drawable's intrinsic height or width. onDraw then paints the drawable into that room
 * along the same axis. The orientation given to the constructor decides both steps, so the spacing
 * and the drawing stay aligned.
 */
package com.dallevan.dc.a.divider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private int orientation;
        /**
         * Holds a single attribute, so the drawable is read back from index 0.
         */
        private static final int[] ATTRS = new int[] { android.R.attr.listDivider};
        private Drawable divider;

        public DividerItemDecoration(Context context, int orientation) {
            final TypedArray array = context.obtainStyledAttributes(ATTRS);
            divider = array.getDrawable(0);
            // The TypedArray is recycled as soon as the drawable has been read, because TypedArray
            // instances are pooled.
            array.recycle();
            setOrientation(orientation);
        }

        public void setOrientation(int orientation) {
            // Only LinearLayoutManager's two constants pass this check, so onDraw and
            // getItemOffsets can treat anything that is not VERTICAL as HORIZONTAL.
            if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
                throw new IllegalArgumentException("invalid orientation");
            }
            this.orientation = orientation;
        }

        public void drawVertical(Canvas c, RecyclerView parent) {
            // The divider spans the parent's width inside its left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Starts just past the child's bottom margin. For example, a child ending at 200
                // with an 8px margin and a 2px divider fills 208 to 210.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        public void drawHorizontal(Canvas c, RecyclerView parent) {
            // The divider spans the parent's height inside its top and bottom padding.
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Starts just past the child's right margin and is as wide as the drawable's
                // intrinsic width.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Space is only added after each item, on the same edge where drawVertical or
            // drawHorizontal paints the divider.
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Picks the same axis as getItemOffsets, so the divider lands in the gap reserved for
            // it.
            if (orientation == LinearLayoutManager.VERTICAL) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }
    };
