/*
 * A centred TextView that paints a translucent bar under its text, filling progress percent of its
 * width, and forwards clicks to one ProgressButtonListener. setProgress only stores the clamped
 * value and refresh triggers the redraw, so callers set the progress and then call refresh.
 */
package com.dallevan.dc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 带进度的按钮：文字之下按进度（0-100）填充背景，点击时通知监听器。
 */
public class ProgressButton extends TextView {

    public interface ProgressButtonListener {
        void onProgressButtonClick();
    }

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private ProgressButtonListener listener;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        progressPaint.setColor(Color.parseColor("#661E88E5"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProgressButtonClick();
                }
            }
        });
    }

    public void setOnProgressButtonClickListener(ProgressButtonListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0; this does not redraw by itself.
        this.progress = Math.max(0, Math.min(100, progress));
    }

    public int getProgress() {
        return progress;
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0) {
            // Bar width scales with progress: at 40 on a 200-pixel-wide view it spans 0 to 80. It
            // is drawn before super.onDraw so the text lands on top of it.
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
