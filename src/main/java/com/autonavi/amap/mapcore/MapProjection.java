/*
 * Converts between latitude/longitude in degrees and pixel coordinates on a square world of 256 <<
 * zoom pixels using Mercator formulas; latLngToPoint clamps its inputs and its output, while
 * pixelToLatLng clamps nothing.
 */
package com.autonavi.amap.mapcore;

import android.graphics.Point;

public class MapProjection
{
    public static double clamp(double value, double min, double max)
    {
        return Math.min(Math.max(value, min), max);
    }

    public static Point latLngToPoint(double latitude, double longitude, int zoom)
    {
        // Clamping latitude keeps sin(latitude) away from ±1, so the logarithm below stays finite.
        latitude = clamp(latitude, -85.0511287798D, 85.0511287798D);
        longitude = clamp(longitude, -180.0D, 180.0D);
        latitude = latitude * Math.PI / 180.0D;//变成弧度
        longitude = longitude * Math.PI / 180.0D;
        double mercatorY = Math.log((1.0D + Math.sin(latitude)) / (1.0D - Math.sin(latitude))) * 3189068.0D;
        long worldSize = 256L << zoom;
        double metersPerPixel = 4.0075016685578488E7D / (double)worldSize;
        Point point = new Point();
        // Example at zoom 0: the world is 256 pixels, about 156543 per pixel; latitude 0,
        // longitude 0 give x = 128.5 and y just under 128.5, truncated to (128, 128); longitude
        // 180 gives 256.5, clamped to 255.
        point.x = (int)clamp((6378137.0D * longitude + 2.0037508342789244E7D) / metersPerPixel + 0.5D, 0.0D, (double)(worldSize - 1L));
        point.y = (int)clamp((double)(long)(2.0037508342789244E7D - mercatorY) / metersPerPixel + 0.5D, 0.0D, (double)(worldSize - 1L));
        return point;
    }

    public static c_2 pixelToLatLng(long pixelX, long pixelY, int zoom)
    {
        int worldSize = 256 << zoom;
        double metersPerPixel = 4.0075016685578488E7D / (double)worldSize;
        double x = (double)pixelX * metersPerPixel - 2.0037508342789244E7D;
        double y = 2.0037508342789244E7D - (double)pixelY * metersPerPixel;
        double latitude = 1.5707963267948966D - 2.0D * Math.atan(Math.exp(-y / 6378137.0D));
        c_2 result = c_2.a();
        result.b = latitude * 57.29577951308232D;
        result.a = x / 6378137.0D * 57.29577951308232D;

        return result;
    }
}
