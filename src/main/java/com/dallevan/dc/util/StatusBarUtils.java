/*
 * Switches the status bar icons and text to the dark style for light backgrounds by trying
 * setMiuiDarkIcon, then setMeizuDarkIcon, then the Android M light status bar flag.
 * applyLightStatusBar returns which method worked, and restoreStatusBar needs that same number to
 * undo it; for 0, nothing changed and restore does nothing. Both vendor methods work by reflection
 * and return false when the hidden field, class or method is absent.
 */
package com.dallevan.dc.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏适配工具：处理不同厂商（MIUI/Meizu/Android 6.0+）的浅色状态栏文字/图标适配。
 */
public class StatusBarUtils {

    /**
     * Try to adapt status bar text and icon to light background.
     * @return the result of change, do not change anything if result not greater than 0.
     *          0 - dummy
     *          1 - MIUI
     *          2 - Meizu
     *          3 - Android M+
     */
    public static int applyLightStatusBar(Activity activity) {
        // Below KitKat, nothing is attempted and 0 is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // First try MIUI
            if (setMiuiDarkIcon(activity.getWindow(), true)) {
                return 1;
            }

            // Then try Meizu
            if (setMeizuDarkIcon(activity.getWindow(), true)) {
                return 2;
            }

            // Finally try Android M
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This replaces all system UI visibility flags, and the layout fullscreen flag
                // lets content draw under the status bar.
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                );
                return 3;
            }
        }

        return 0;
    }

    public static void restoreStatusBar(Activity activity, int type) {
        if (type == 1) {
            setMiuiDarkIcon(activity.getWindow(), false);
        } else if (type == 2) {
            setMeizuDarkIcon(activity.getWindow(), false);
        } else if (type == 3) {
            // Restoring clears every visibility flag, not only the light status bar flag.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    public static boolean setMeizuDarkIcon(Window window, boolean isDarkIcon) {
        boolean result = false;
        if (window != null) {// 设置Flyme状态栏图标颜色
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both the flag constant and the meizuFlags field are looked up on the platform
                // LayoutParams class; where they do not exist, getDeclaredField throws and the
                // method returns false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The constant is static, so it is read with a null target. value |= bit then sets
                // it in the window's flags, and value &= ~bit clears only that bit while keeping
                // the others.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (isDarkIcon) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // setAttributes hands the modified params back to the window so that the changed
                // field takes effect.
                window.setAttributes(lp);
                result = true;
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    public static boolean setMiuiDarkIcon(Window window, boolean isDarkIcon) {
        boolean result = false;
        if (window != null) {// 设置小米状态栏字体颜色
            @SuppressLint("PrivateApi")
            Class<? extends Window> clazz = window.getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                @SuppressLint("PrivateApi")
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                @SuppressLint("PrivateApi")
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (isDarkIcon) {
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception ignored) {
            }
        }
        return result;
    }

}
