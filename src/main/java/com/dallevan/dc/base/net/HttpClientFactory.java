/*
 * Builds an OkHttpClient with 8-second connect, read and write timeouts and an in-memory cookie
 * jar, so a session cookie set by one response is sent on later requests to the same host. Each
 * create call makes a new jar, so only requests through the same client share a session, and
 * cookies are lost when the process ends.
 */
package com.dallevan.dc.base.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * 创建共享的 OkHttpClient；接口按会话（Cookie）识别用户，所以客户端保存 Cookie。
 */
public class HttpClientFactory {

    public static OkHttpClient create(Context context) {
        return new OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(8, TimeUnit.SECONDS)
                .writeTimeout(8, TimeUnit.SECONDS)
                .cookieJar(new SessionCookieJar())
                .build();
    }

    /** 按主机保存 Cookie，同名 Cookie 以新值替换 */
    private static class SessionCookieJar implements CookieJar {
        /**
         * Keyed by url.host(); both methods are synchronized because this map and its lists are
         * shared by every call on the client.
         */
        private final Map<String, List<Cookie>> store = new HashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            List<Cookie> saved = store.get(url.host());
            if (saved == null) {
                saved = new ArrayList<>();
                store.put(url.host(), saved);
            }
            for (Cookie cookie : cookies) {
                // Walks backward so that removing an entry does not shift the ones not yet
                // checked; every stored cookie with the same name goes, whatever its path or
                // domain.
                for (int i = saved.size() - 1; i >= 0; i--) {
                    if (saved.get(i).name().equals(cookie.name())) {
                        saved.remove(i);
                    }
                }
                saved.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            List<Cookie> saved = store.get(url.host());
            if (saved != null) {
                for (Cookie cookie : saved) {
                    // Expired cookies are skipped here but stay in the list; matches checks the
                    // cookie's domain, path and secure flag against the URL.
                    if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                        result.add(cookie);
                    }
                }
            }
            return result;
        }
    }
}
