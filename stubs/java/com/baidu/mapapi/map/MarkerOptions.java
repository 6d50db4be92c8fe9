// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MarkerOptions (the SDK is not served).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Keeps only a position and an icon, unlike the SDK's MarkerOptions, which also takes anchor,
 * z-index and more.
 */
public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (position == null) throw new IllegalStateException("when you add marker, you must set the position");
        if (icon == null) throw new IllegalStateException("when you add marker, you must set the icon");
        return new Marker(position, icon);
    }
}
