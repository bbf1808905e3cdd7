/*
 * Supplies the WeChat app id and the API addresses; getApiUrl is built on getServer, so setting
 * dc.server changes both.
 */
package com.dallevan.dc.util;

import android.content.Context;

/**
 * 应用配置：微信 AppId 与接口服务器地址。
 * 服务器地址取系统属性 dc.server（如 http://127.0.0.1:8080），未设置时为正式服务器。
 */
public class AppConfig {

    public static final String SERVER_PROPERTY = "dc.server";

    private static final String DEFAULT_SERVER = "https://api.bikeshare.example";

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static String getAppId(Context context) {
        return WX_APP_ID;
    }

    /** 服务器根地址，不以 / 结尾 */
    public static String getServer() {
        // Read again on every call, so a changed property shows up in the next URL; the value is
        // used as given, so it must not end with a slash.
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /** JSON 接口地址 */
    public static String getApiUrl() {
        return getServer() + "/publicbike/APPController.do";
    }
}
