/*
 * Gives the map's clustering code one meter: a fixed position, the meter record behind it, and a
 * marker bitmap that is rendered from a layout on the first getBitmapDescriptor call and then
 * reused for every later call.
 */
package com.jallarix.util.markercluster;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.jallarix.CnmApplication;
import com.jallarix.Interface.ClusterItem;
import com.jallarix.R;
import com.jallarix.entity.MapEntity;

/**
 * One meter on the map. Its marker is the meter's name and BTotal on the small background, red
 * when the meter's State is not "0", as the map screens draw a single meter.
 */
public class MyItem implements ClusterItem {
    private final LatLng mPosition;
    private final MapEntity mInfo;
    private BitmapDescriptor mBitmapDescriptor;

    public MyItem(LatLng position, MapEntity info) {
        mPosition = position;
        mInfo = info;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public MapEntity getInfo() {
        return mInfo;
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
        // Built once and cached, so a State, name or BTotal changed in mInfo afterwards does not
        // reach a marker already made.
        if (mBitmapDescriptor == null) {
            View view = LayoutInflater.from(CnmApplication.Companion.getApplication()).inflate(R.layout.map_marker_view, null);
            if ("0".equals(mInfo.getState())) {
                view.setBackgroundResource(R.drawable.map_detail_background_small);
            } else {
                view.setBackgroundResource(R.drawable.map_detail_red_background_small);
            }
            ((TextView) view.findViewById(R.id.icon_marker)).setText(mInfo.getMeterName());
            // An empty BTotal leaves tv_bflow with the text the layout itself gives it.
            if (!"".equals(mInfo.getBTotal())) {
                ((TextView) view.findViewById(R.id.tv_bflow)).setText(mInfo.getBTotal());
            }
            // fromView renders the inflated view into a bitmap; the view was inflated with no
            // parent and is not kept.
            mBitmapDescriptor = BitmapDescriptorFactory.fromView(view);
        }
        return mBitmapDescriptor;
    }
}
