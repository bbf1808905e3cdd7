/*
 * Stand-in for the AMap search SDK's Tip (com.amap.api.services.help), which no registry serves
 * here: one suggested place (name, district, point), Parcelable so a screen can hand it back.
 */
package com.amap.api.services.help;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class Tip implements Parcelable {
    private String name;
    private String district;
    private LatLonPoint point;

    public Tip() {
    }

    Tip(String name, String district, LatLonPoint point) {
        this.name = name;
        this.district = district;
        this.point = point;
    }

    /** Name. */
    public String getName() {
        return name;
    }

    /** Sets the name. */
    public void setName(String name) {
        this.name = name;
    }

    /** District. */
    public String getDistrict() {
        return district;
    }

    /** Point, or null for a tip that is only a name. */
    public LatLonPoint getPoint() {
        return point;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only name, district and point are written, while AMap's Tip also carries its POI id,
        // address, adcode and type code, which this stub lacks.
        out.writeString(name);
        out.writeString(district);
        out.writeInt(point != null ? 1 : 0);
        if (point != null) {
            out.writeDouble(point.getLatitude());
            out.writeDouble(point.getLongitude());
        }
    }

    public static final Creator<Tip> CREATOR = new Creator<Tip>() {
        @Override
        public Tip createFromParcel(Parcel in) {
            String name = in.readString();
            String district = in.readString();
            LatLonPoint point = in.readInt() == 1 ? new LatLonPoint(in.readDouble(), in.readDouble()) : null;
            return new Tip(name, district, point);
        }

        @Override
        public Tip[] newArray(int size) {
            return new Tip[size];
        }
    };
}
