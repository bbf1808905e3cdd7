/*
 * Stand-in for the AMap search SDK's Inputtips (com.amap.api.services.help), which no registry
 * serves here: suggests the places of the stand-in place list (core.Places) whose name contains
 * the keyword, those in the query's city first, and answers on the main thread with code 1000.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private static final int SUCCESS = 1000;

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> inCity = new ArrayList<Tip>();
        final List<Tip> elsewhere = new ArrayList<Tip>();
        for (Places.Place place : Places.ALL) {
            if (query.keyword != null && place.name.contains(query.keyword)) {
                Tip tip = new Tip(place.name, place.district, new LatLonPoint(place.latitude, place.longitude));
                (place.city.equals(query.city) ? inCity : elsewhere).add(tip);
            }
        }
        inCity.addAll(elsewhere);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The code is always 1000, even when nothing matches or the keyword is null,
                    // whereas AMap asks its service and passes another code on failure.
                    listener.onGetInputtips(inCity, SUCCESS);
                }
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
