/*
 * Stand-in for the AMap navigation SDK's AMapNaviListener (com.amap.api.navi), which no registry
 * serves here: what AMapNavi reports; the screens implement these methods (ExActivity, all of
 * them).
 */
package com.amap.api.navi;

import com.amap.api.navi.model.a_2;
import com.amap.api.navi.model.c;
import com.amap.api.navi.model.d;
import com.amap.api.navi.model.e;
import com.amap.api.navi.model.g;
import com.amap.api.navi.model.j;
import com.amap.api.navi.model.k;
import com.amap.api.navi.model.m;
import com.amap.api.navi.model.n;
import com.amap.api.navi.model.p;

public interface AMapNaviListener {
    void a(int code);

    void a(int code, String text);

    void a(d data);

    void a(e data);

    void a(g data);

    void a(j data);

    void a(m data);

    void a(n data);

    void a(p data);

    void a(com.autonavi.a.a_2 data);

    void a(int[] ids);

    void a(a_2[] items, byte[] data, byte[] extra);

    void a(c[] items);

    void a(j[] items);

    void a(k[] items);

    /** The route was calculated; AMapNavi holds it as its path. */
    void onCalculateRouteSuccess();

    /** The route could not be calculated. */
    void onCalculateRouteFailure(int code);

    void c(int code);

    void d(int code);

    void d(boolean flag);

    void e();

    void e(int code);

    void e_();

    /** Navigation could not start. */
    void onInitNaviFailure();

    void g();

    void i();

    void k();

    void l();

    void o();
}
