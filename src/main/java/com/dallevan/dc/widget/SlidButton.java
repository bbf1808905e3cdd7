/*
 * Draws an on/off switch from three bitmaps and lets the user drag its thumb. A touch inside the
 * background bitmap starts a drag, and the thumb follows the finger. On release, the state is set
 * by which half of the on bitmap the finger ended in, and the listener hears only real changes.
 * thumbX picks the background in onDraw, while checked places the thumb whenever no drag is in
 * progress.
 */
package com.dallevan.dc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dallevan.dc.R;

public class SlidButton extends View implements View.OnTouchListener {

	private OnCheckedChangeListener listener;

	//开关打开时候的背景图
	private Bitmap onBitmap;

	//开关关闭时候的背景图
	private Bitmap offBitmap;

	//滑动点的背景图
	private Bitmap thumbBitmap;

	//记录当前开关状态
	private boolean checked = false;
	//记录触摸状态
	private boolean dragging = false;
	//滑动活钮开关的左边区域
	private Rect leftRect;
	//滑动活钮开关的右边区域
	private Rect rightRect;
	//滑动活钮开关X坐标点
	private float thumbX;
	//按下的 X坐标点
	private float downX;

	/**
	 * Mirrors whether a listener is set, so the touch handler skips the call when there is none.
	 */
	private boolean notifyChange = false;

	public int getState() {
		return checked ? 1 : 0;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;

		if (checked){
			// Puts thumbX at the same position as rightRect.left, the thumb's right end.
			thumbX = offBitmap.getWidth() - thumbBitmap.getWidth();
		}else{
			thumbX = 0;
		}

		invalidate();
	}

	public void setIsOn(boolean isOn){
		this.checked = isOn;
		if(this.checked){
			// Half the on bitmap's width plus one is past the threshold onDraw tests, so the on
			// background is drawn.
			this.thumbX = (onBitmap.getWidth() / 2) + 1;
		}else{
			this.thumbX = 0;
		}

		invalidate();
	}

	public interface OnCheckedChangeListener{
		void onCheckedChanged(boolean checked);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
		notifyChange = listener != null;
	}

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sild_on_bg);
		offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sild_off_bg);
		thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sild_btn_bg);

		leftRect = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
		rightRect = new Rect(offBitmap.getWidth() - thumbBitmap.getWidth(), 0, offBitmap.getWidth(), thumbBitmap.getHeight());

		setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x;
		// Uses integer division: with an on bitmap 100 pixels wide, thumbX below 50 draws the off
		// background.
		if (thumbX < onBitmap.getWidth() / 2) {
			canvas.drawBitmap(offBitmap, matrix, paint);
		} else {
			canvas.drawBitmap(onBitmap, matrix, paint);
		}

		// While dragging, the thumb is centred on the finger and then clamped: with an on bitmap
		// 100 wide and a thumb 40 wide, a finger at 30 gives x 10, and a finger at 95 gives 75,
		// which is cut to 60.
		if(dragging){
			if(thumbX >= onBitmap.getWidth()){
				x = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;
			}else {
				x = thumbX - thumbBitmap.getWidth() / 2;
			}
		}else {
			if (checked) {
				x = rightRect.left;
			} else {
				x = leftRect.left;
			}
		}

		if(x < 0){
			x = 0;
		}else if(x > onBitmap.getWidth() - thumbBitmap.getWidth()){
			x = onBitmap.getWidth() - thumbBitmap.getWidth();
		}


		canvas.drawBitmap(thumbBitmap, x, 0, paint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Touches to the right of or below the on bitmap are not consumed and start no
				// drag.
				if (event.getX() > onBitmap.getWidth() || event.getY() > onBitmap.getHeight()){
					return false;
				}

				dragging = true;
				downX = event.getX();
				thumbX = downX;

				break;
			case MotionEvent.ACTION_MOVE:
				thumbX = event.getX();

				break;
			case MotionEvent.ACTION_UP: {
				dragging = false;
				boolean preChecked = checked;
				// thumbX stays where the drag ended; once dragging is false, onDraw places the
				// thumb from checked, so the invalidate below snaps it to an end.
				if (event.getX() >= onBitmap.getWidth() / 2) {
					checked = true;
				} else {
					checked = false;
				}

				if (notifyChange && preChecked != checked){
					listener.onCheckedChanged(checked);
				}

				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				dragging = false;
				boolean preChecked = checked;
				if (event.getX() >= onBitmap.getWidth() / 2) {
					checked = true;
				} else {
					checked = false;
				}

				if (notifyChange && preChecked != checked){
					listener.onCheckedChanged(checked);
				}
				// Unlike the up case, cancel also resets thumbX through setChecked, which
				// invalidates on its own, so the method returns early.
				setChecked(checked);

				return true;
			}
			default:
				break;
		}

		invalidate();

		return true;
	}
}
