// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Marker (the SDK is not served): an icon
// whose bottom centre sits on its position, as the SDK's default anchor (0.5, 1) places it.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final LatLng position;
    private final BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    Rect bounds(Projection projection) {
        Point p = projection.toScreenLocation(position);
        int w = icon.bitmap.getWidth();
        int h = icon.bitmap.getHeight();
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        Rect r = bounds(projection);
        canvas.drawBitmap(icon.bitmap, r.left, r.top, null);
    }
}
