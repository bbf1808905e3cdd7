/*
 * Converts dp to pixels using the display density read from the window manager.
 */
package com.dallevan.dc.base.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DensityUtils {

    /**
     * 获取屏幕密度系数（density），获取失败时返回 1
     */
    public static float getDensity(Context context) {

        float density = 0.0f;
        try {

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

			density = metrics.density;

        } catch (Exception e) {
            // Falls back to a density of 1, so dpToPx then returns dp unchanged.
            density = 1.0f;
        }
        return density;
    }

    /**
     * dp转为px
     *
     * @param c
     * @param dp
     * @return
     */
    public static int dpToPx(Context c, int dp) {
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (int) (dp * getDensity(c) + 0.5f);
    }
}
