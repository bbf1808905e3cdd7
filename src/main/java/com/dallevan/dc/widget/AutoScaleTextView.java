/*
 * Shrinks the text so it fits on one line within the view's width. The text size from XML or style
 * is the upper bound, and minTextSize (default 10 px) is the lower. A binary search using a copy
 * of the text paint picks the largest size whose measured width stays below the padded width.
 * Resizing runs on every text change and on every width change, and the gravity is forced to left
 * and vertically centered.
 */
package com.dallevan.dc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.dallevan.dc.R;

public class AutoScaleTextView extends TextView {

    /**
     * Scratch paint, so trying sizes never changes the paint used for drawing.
     */
    private Paint measurePaint = new Paint();
    private float minTextSize;
    private float maxTextSize;

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.autoScaleTextViewStyle);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.AutoScaleTextView, defStyle, 0);
        minTextSize = a.getDimension(R.styleable.AutoScaleTextView_minTextSize, 10.0f);
        a.recycle();
        // Read once after styling, so later setTextSize calls, including those made by resizing,
        // never raise the upper bound.
        maxTextSize = getTextSize();
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    private void resizeText(String text, int width) {
        // A zero width, as before the first layout, or empty text leaves the size as it is.
        if (width > 0 && text != null && text.length() != 0) {
            int availableWidth = width - getPaddingLeft() - getPaddingRight();
            measurePaint.set(getPaint());

            // Binary search until the bounds are within 0.5 px; e.g. 10..30 px needs six halvings.
            // Local copies are narrowed, so each call searches the whole range again.
            float minSize = minTextSize;
            float maxSize = maxTextSize;
            while (maxSize - minSize > 0.5f) {
                float midSize = (maxSize + minSize) / 2;
                measurePaint.setTextSize(midSize);
                // A size that exactly fills the available width counts as too large.
                if (measurePaint.measureText(text) >= availableWidth) {
                    maxSize = midSize;
                } else {
                    minSize = midSize;
                }
            }

            // minSize holds the largest size tested that fits, applied in pixels.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        if (width != oldwidth) {
            resizeText(getText().toString(), width);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // getWidth is 0 before the first layout, so the first real sizing happens in
        // onSizeChanged.
        resizeText(text.toString(), getWidth());
    }

    /**
     * 设置文字最小值
     */
    public void setMinTextSize(float minTextSize) {
        // Takes effect only on the next text or width change; nothing is resized here.
        this.minTextSize = minTextSize;
    }
}
