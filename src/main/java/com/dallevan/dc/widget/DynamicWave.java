/*
 * Draws two sine waves as rows of dots, one green and one blue, that scroll endlessly. The first
 * onMeasure builds a single sine table, with one point per 4 px of width and one full period
 * across the view. Each onDraw rotates that table by two separate offsets into waveOne and
 * waveTwo, plots them, advances the offsets by 4 dp and 2 dp, and asks for the next frame.
 */
package com.dallevan.dc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.dallevan.dc.base.util.DensityUtils;

public class DynamicWave extends View {

    private boolean initialized = false;
    private Paint paint;
    private DrawFilter drawFilter;

    /**
     * Added to every y value to move the wave's zero line down. With amplitude 20 the dots span y
     * 60 to 100.
     */
    private  int verticalOffset = 80;

    public DynamicWave(Context context) {
        super(context);
        init(context);
    }

    public DynamicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DynamicWave(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int pointCount;
    private float[] baseWave;
    private float[] waveOne;
    private float[] waveTwo;
    private float angularStep;
    private int  speedOne;
    private int speedTwo;
    private int measuredHeight;

    private int offsetOne;
    private int offsetTwo;

    // 将基础波形按偏移量循环移位，得到两条波形
    private void shiftWaves() {
        // Rotates left by the offset; for example, with 5 points and offsetOne 2, waveOne holds
        // points 2,3,4,0,1. The wrap checks in onDraw keep the offsets within 0..length, as
        // arraycopy needs.
        int offset = baseWave.length - offsetOne;

        System.arraycopy(baseWave, offsetOne, waveOne, 0, offset);
        System.arraycopy(baseWave, 0, waveOne, offset, offsetOne);

        offset = baseWave.length - offsetTwo;

        System.arraycopy(baseWave, offsetTwo, waveTwo, 0, offset);
        System.arraycopy(baseWave, 0, waveTwo, offset, offsetTwo);
    }

    private void init(Context context) {
        speedOne = DensityUtils.dpToPx(context, 4);
        speedTwo = DensityUtils.dpToPx(context, 2);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);

        // Turns on anti-aliasing and bitmap filtering for everything drawn on the canvas.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);

        shiftWaves();

        for(int i = 0; i < pointCount; i++) {
            paint.setColor(0xFF96E82C);
            // x is i * 4, matching the 4 px spacing used to size the table.
            canvas.drawPoint(i * 4, waveOne[i] + verticalOffset, paint);

            paint.setColor(0xFF5FD2FF);
            canvas.drawPoint(i * 4, waveTwo[i] + verticalOffset, paint);
        }

        offsetOne += speedOne;
        offsetTwo += speedTwo;

        if(offsetOne >= pointCount) {
            offsetOne = 0;
        }

        if(offsetTwo > pointCount) {
            offsetTwo = 0;
        }

        // Invalidating from inside onDraw keeps the view redrawing frame after frame.
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs only on the first measure, so a later size change keeps the first point count and
        // period.
        if(!initialized) {
            initialized = true;

            pointCount = getMeasuredWidth() / 4;
            measuredHeight = getMeasuredHeight();

            baseWave = new float[pointCount];
            waveOne = new float[pointCount];
            waveTwo = new float[pointCount];

            angularStep = (float) (Math.PI * 2 / pointCount);
            for(int i = 0; i < pointCount; i++) {
                // Amplitude is 20 px; for example, a 300 px wide view gives 75 points and a step
                // of 2π/75.
                baseWave[i] = (float)(0 + 20 * Math.sin(angularStep * i));
            }
        }
    }
}
