// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Projection (the SDK is not served): converts
// between coordinates and MapView pixels with a Web-Mercator world of 256 * 2^zoom pixels, the map's
// target sitting at the centre of the area left inside the view padding.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        MapStatus status = map.getMapStatus();
        double world = worldSize(status.zoom);
        double[] c = map.viewCenter();
        double x = worldX(latLng.longitude, world) - worldX(status.target.longitude, world) + c[0];
        double y = worldY(latLng.latitude, world) - worldY(status.target.latitude, world) + c[1];
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus status = map.getMapStatus();
        double world = worldSize(status.zoom);
        double[] c = map.viewCenter();
        double wx = point.x - c[0] + worldX(status.target.longitude, world);
        double wy = point.y - c[1] + worldY(status.target.latitude, world);
        double lng = wx / world * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world))));
        return new LatLng(lat, lng);
    }

    private static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    private static double worldX(double lng, double world) {
        return (lng + 180.0) / 360.0 * world;
    }

    private static double worldY(double lat, double world) {
        double clamped = Math.max(-85.05112878, Math.min(85.05112878, lat));
        double s = Math.sin(Math.toRadians(clamped));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }
}
