/*
 * Stand-in for the AMap map SDK's LatLngBounds (com.amap.api.maps.model), which no registry
 * serves here: the smallest box holding some points.
 */
package com.amap.api.maps.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** A builder. */
    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private double south = Double.NaN;
        private double north;
        private double west;
        private double east;

        public Builder include(LatLng point) {
            if (Double.isNaN(south)) {
                south = north = point.a;
                west = east = point.b;
            } else {
                south = Math.min(south, point.a);
                north = Math.max(north, point.a);
                west = Math.min(west, point.b);
                east = Math.max(east, point.b);
            }
            return this;
        }

        /** Builds the bounds; without a point there are none. */
        public LatLngBounds a() {
            if (Double.isNaN(south)) {
                throw new IllegalStateException("no points included");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
