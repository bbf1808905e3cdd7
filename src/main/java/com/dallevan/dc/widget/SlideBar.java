/*
 * Draws a vertical column of letters and maps a finger's height to one of them. The touch handler
 * turns each event's y into a row index using the same spacing onDraw uses. During a press or
 * move, it highlights that letter and calls the listener when the index changes. On any other
 * action it clears the highlight and reports the letter under the finger, or null. baseY, the
 * shared top offset, is adjusted only during the first draw.
 */
package com.dallevan.dc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dallevan.dc.R;
import com.dallevan.dc.util.AppNavigator;

public class SlideBar extends View {
	private Paint paint = new Paint();
	private OnTouchLetterChangeListener listener;
	private boolean touching = false;
	private String[] letters = new String[0];
	private int selectedIndex = -1;
	private boolean needsLayout = true;
	private int baseY;
	private Context context;
	
	public SlideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private int indexAt(float y){
		int letterheight = AppNavigator.INSTANCE.dp2px(18);
		// Rounds to the nearest row: if dp2px(18) gives 54 and baseY is 0, y 80 gives 80 / 54 +
		// 0.5 = 1.98, so index 1; points far enough above baseY give a negative index, which the
		// callers reject.
		return (int)((y - this.baseY) / letterheight + 0.5);
	}
	
	private void clampOffset(int viewHeight, int letterHeight){
		// Runs only while needsLayout is set, which only the first draw sees; when the letters are
		// taller than the view, baseY becomes the view height minus that total.
		this.baseY = AppNavigator.INSTANCE.dp2px(this.baseY);
		int sum = this.letters.length * letterHeight + this.baseY;
		if(sum > viewHeight){
			this.baseY = viewHeight - sum;
		}
		needsLayout = false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){

        int index = indexAt(event.getY());

        int oldIndex = this.selectedIndex;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    // The listener and range are checked before selectedIndex changes, so with no
                    // listener no letter is ever highlighted.
                    if (oldIndex != index && listener != null && index >= 0 && index < letters.length) {
                        selectedIndex = index;
                        listener.onLetterTouched(event, letters[index]);
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (oldIndex != index && listener != null && index >= 0 && index < letters.length) {
                        selectedIndex = index;
                        listener.onLetterTouched(event, letters[index]);
                        invalidate();
                    }
                    break;
                default:
                    // Up, cancel and any other action end the touch, but the listener still
                    // receives the final letter, or null when the finger is outside the column.
                    touching = false;
                    selectedIndex = -1;
                    if (listener != null && index >= 0 && index < letters.length) {
                        listener.onLetterTouched(event, letters[index]);
                    }else if (listener != null) {
                        listener.onLetterTouched(event,null);
                    }
                    invalidate();
                    break;
            }
        // super is never called, so onTouchEvent and any touch listener on this view are not
        // reached.
        return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int letterHeight = AppNavigator.INSTANCE.dp2px(18);
		
		if(this.touching){
		     canvas.drawColor(Color.parseColor("#55000000"));	
		}
		
		if(needsLayout){
			clampOffset(viewHeight, letterHeight);
		}
		
		
		for(int i = 0; i < this.letters.length; i++){
			paint.setColor(context.getResources().getColor(R.color.red));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(AppNavigator.INSTANCE.dp2px(12));
			
			if(i == this.selectedIndex){
				paint.setColor(Color.parseColor("#F88701"));
				paint.setFakeBoldText(true);
			}
			
			// Centres each letter horizontally; y is the text baseline, so the first letter sits
			// on baseY itself.
			float x = viewWidth / 2 - paint.measureText(this.letters[i]) / 2;
			float y = this.baseY + i * letterHeight;
			
			canvas.drawText(this.letters[i], x, y, this.paint);
			paint.reset();
		}
		
	}
	
    public void setLetters(String[] letters) {
        this.letters = letters;
        invalidate();
    }

    public void setOnTouchLetterChangeListenner(
            OnTouchLetterChangeListener listener){
        this.listener = listener;
    }
    
    public interface OnTouchLetterChangeListener{
        public void onLetterTouched(MotionEvent event, String letter);
    }
}
