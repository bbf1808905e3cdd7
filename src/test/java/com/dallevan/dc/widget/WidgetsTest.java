/*
 * Exercises FlowLayout, LazyScrollView, SecurityPasswordEditText and SlidButton on their own,
 * inside a plain activity. The tests drive measure and layout passes and send synthetic touch and
 * key events straight to the views.
 */
package com.dallevan.dc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dallevan.dc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Widgets that no job's screen shows, used as a screen would use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets a freshly set-up activity
     * to serve as context and window.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all zero, which is enough for the views' touch
        // handling. Only the action and coordinates matter.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void flowLayoutStartsARowBelowTheTallestChildAbove() {
        FlowLayout flow = new FlowLayout(screen, null);
        // The children are 100, 100, 100 and 50 px wide in 250 px. The first two fill 200, so the
        // third would reach 300 and wraps to a new row, and the fourth fits beside it at 150.
        int[][] sizes = {{100, 50}, {100, 20}, {100, 10}, {50, 5}};
        for (int[] size : sizes) {
            flow.addView(new View(screen), new RelativeLayout.LayoutParams(size[0], size[1]));
        }
        flow.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Lays the view out at its measured height so the children's tops are assigned.
        flow.layout(0, 0, 250, flow.getMeasuredHeight());
        // the third child wraps below the 50 px first one; the last row is as tall as its tallest
        assertEquals(55, flow.getChildAt(2).getTop());
        // The second row starts at 55 and its tallest child is 10 px (the others are 5), so the
        // total height is 55 + 10 = 65.
        assertEquals(65, flow.getMeasuredHeight());
    }

    @Test
    public void lazyScrollViewScrollsAsFarAsTheFinger() {
        LazyScrollView scroll = new LazyScrollView(screen, null);
        View content = new View(screen);
        content.setMinimumHeight(2000);
        scroll.addView(content);
        // The view is built in code and never inflated, so onFinishInflate is called by hand to
        // run the widget's inflation-time setup.
        scroll.onFinishInflate();
        scroll.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 320, 480);
        // The scroll range equals the content's 2000 px minimum height, far more than the 480 px
        // view.
        assertEquals(2000, scroll.computeVerticalScrollRange());

        touch(scroll, MotionEvent.ACTION_DOWN, 10, 300);
        // The first 50 px move may be partly spent on the touch slop. Recording scrollY after it
        // means the second 50 px move must add exactly 50.
        touch(scroll, MotionEvent.ACTION_MOVE, 10, 250); // past the touch slop
        int scrolled = scroll.getScrollY();
        touch(scroll, MotionEvent.ACTION_MOVE, 10, 200);
        assertEquals(scrolled + 50, scroll.getScrollY());
    }

    @Test
    public void passwordCellsTakeSixDigitsAndOneDeleteRemovesOne() {
        SecurityPasswordEditText password = new SecurityPasswordEditText(screen, null);
        screen.setContentView(password);
        // Focus starts in the first cell. The loop then relies on each setText moving focus to the
        // next cell, which findFocus picks up.
        password.findViewById(R.id.pwd_one).requestFocus();
        for (int i = 1; i <= 6; i++) {
            ((EditText) password.findFocus()).setText(String.valueOf(i));
        }
        // Six digits, one per cell, join into 123456.
        assertEquals("123456", password.getInputnumber());

        View last = password.findFocus();
        // A full delete press, down and then up, goes to the focused last cell. Both getters must
        // then drop exactly one digit.
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("12345", password.getEditNumber());
        assertEquals("12345", password.getInputnumber());
    }

    @Test
    public void slidButtonReportsADragPastTheMiddle() {
        SlidButton button = new SlidButton(screen, null);
        // A one-element array lets the listener lambda write the reported state.
        boolean[] reported = {false};
        button.setOnCheckedChangeListener(checked -> reported[0] = checked);
        // Dragging from x 1 to x 1000 takes the thumb well past the middle, and the release must
        // report checked.
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        touch(button, MotionEvent.ACTION_MOVE, 1000, 1);
        touch(button, MotionEvent.ACTION_UP, 1000, 1);
        assertTrue(reported[0]);
    }
}
