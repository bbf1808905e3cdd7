/*
 * Supplies the whole info window for AMap markers, showing the marker's title and snippet in a
 * custom layout inflated fresh on every call.
 */
package com.dallevan.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.dallevan.dc.R;
import com.dallevan.dc.util.DateUtils;

public class MapInfoWindowAdapter implements AMap.InfoWindowAdapter {
    private Context context;

    public MapInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View makerLayout = LayoutInflater.from(context).inflate(R.layout.layout_map_info, null);
        TextView tvTitle = (TextView) makerLayout.findViewById(R.id.tvTitle);
        TextView tvInfo = (TextView) makerLayout.findViewById(R.id.tvInfo);
        // An empty title hides the title view, so only the snippet shows.
        if (DateUtils.isEmpty(marker.getTitle())) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(marker.getTitle());
        }
        tvInfo.setText(marker.getSnippet());
        return makerLayout;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Not consulted while getInfoWindow returns a view, which it does on every call.
        return null;
    }
}
