/*
 * Part of the stand-in for the AMap search SDK (com.amap.api.services), which no registry serves
 * here: the small list of places that Inputtips and GeocodeSearch search instead of the map
 * company's servers. Points are GCJ-02, as the map uses them.
 */
package com.amap.api.services.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Places {

    public static final List<Place> ALL = Collections.unmodifiableList(Arrays.asList(
            new Place("杭州东站", "杭州市", "上城区", "彭埠街道", "天城路", "1号", 30.2911, 120.2126),
            new Place("杭州火车站", "杭州市", "上城区", "清波街道", "环城东路", "1号", 30.2434, 120.1826),
            new Place("武林广场", "杭州市", "拱墅区", "武林街道", "体育场路", "1号", 30.2716, 120.1637),
            new Place("西湖文化广场", "杭州市", "拱墅区", "朝晖街道", "中山北路", "581号", 30.2779, 120.1634),
            new Place("黄龙体育中心", "杭州市", "西湖区", "西溪街道", "黄龙路", "1号", 30.2683, 120.1366),
            new Place("浙江大学玉泉校区", "杭州市", "西湖区", "灵隐街道", "浙大路", "38号", 30.2636, 120.1219),
            new Place("钱江新城市民中心", "杭州市", "上城区", "四季青街道", "解放东路", "18号", 30.2458, 120.2101),
            new Place("上海虹桥站", "上海市", "闵行区", "新虹街道", "申贵路", "1500号", 31.1942, 121.3200)));

    private Places() {
    }

    /** The place nearest to the point, or null when there are none. */
    public static Place nearest(double latitude, double longitude) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : ALL) {
            double dLat = place.latitude - latitude;
            double dLng = (place.longitude - longitude) * Math.cos(Math.toRadians(latitude));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }

    public static final class Place {
        public final String name;
        public final String city;
        public final String district;
        public final String township;
        public final String street;
        public final String number;
        public final double latitude;
        public final double longitude;

        Place(String name, String city, String district, String township, String street,
              String number, double latitude, double longitude) {
            this.name = name;
            this.city = city;
            this.district = district;
            this.township = township;
            this.street = street;
            this.number = number;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
