/*
 * Reads and writes the phone number and the password in the private alabike preferences file,
 * using an application context taken once when the class loads.
 */
package com.dallevan.dc.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dallevan.dc.MyApplication;

/**
 * 手机号码偏好存储：管理用户手机号与密码的本地持久化。
 */
public class PhonePrefs {

    /**
     * Runs at class initialization, so MyApplication must be set up before any method here is
     * first used.
     */
    private static Context appContext = MyApplication.getInstance().getApplication();

    public static String getPhone() {
        SharedPreferences sp = appContext.getSharedPreferences("alabike",
                Activity.MODE_PRIVATE);

        return sp.getString("phone", "");
    }

    public static void setPhone(String phone) {
        SharedPreferences sp = appContext.getSharedPreferences("alabike",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString("phone", phone);
        // apply updates memory at once and writes to disk in the background, so a following
        // getPhone already sees the new value.
        e.apply();
    }

    public static void setPassword(String password) {
        SharedPreferences sp = appContext.getSharedPreferences("alabike",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString("pwd", password);
        e.apply();
    }
}
