// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.BaiduMap (the SDK is not served): the map
// shown by a MapView. It keeps the status (centre, zoom 4-21), the view padding and the overlays,
// and answers taps and drags that its MapView passes on.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map's state in Java and passes each change on to its MapView by invalidating it: a
 * centre and zoom only, whereas the SDK's status also carries rotation and overlook.
 */
public class BaiduMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private final Projection projection = new Projection(this);
    private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
    private final int[] padding = new int[4];
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null || update.status == null) return;
        MapStatus wanted = update.status;
        LatLng target = wanted.target != null ? wanted.target : status.target;
        float zoom = Float.isNaN(wanted.zoom) ? status.zoom : Math.max(4f, Math.min(21f, wanted.zoom));
        changeStatus(new MapStatus(target, zoom));
    }

    public Projection getProjection() {
        return projection;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        invalidate();
        return overlay;
    }

    public void clear() {
        for (Overlay overlay : overlays) overlay.map = null;
        overlays.clear();
        invalidate();
    }

    public void setViewPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        invalidate();
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlay.map = null;
            invalidate();
        }
    }

    void invalidate() {
        view.invalidate();
    }

    double[] viewCenter() {
        int w = view.getWidth() - padding[0] - padding[2];
        int h = view.getHeight() - padding[1] - padding[3];
        return new double[]{padding[0] + w / 2.0, padding[1] + h / 2.0};
    }

    /**
     * Only the overlays are painted onto the MapView's Canvas, so no map tiles are shown, unlike
     * the SDK, which renders the base map itself.
     */
    void draw(Canvas canvas) {
        for (Overlay overlay : new ArrayList<>(overlays)) {
            if (overlay.isVisible()) overlay.draw(canvas, projection);
        }
    }

    /** A tap at (x, y): the top-most visible marker under it gets the marker click, else the map click. */
    void tap(int x, int y) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && overlay.isVisible()
                    && ((Marker) overlay).bounds(projection).contains(x, y)) {
                if (markerClickListener != null) markerClickListener.onMarkerClick((Marker) overlay);
                return;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
    }

    /** A drag by (dx, dy) pixels moves the centre the other way. */
    void pan(float dx, float dy, boolean finished) {
        if (dx != 0 || dy != 0) {
            Point c = projection.toScreenLocation(status.target);
            LatLng target = projection.fromScreenLocation(new Point(Math.round(c.x - dx), Math.round(c.y - dy)));
            status = new MapStatus(target, status.zoom);
            if (statusChangeListener != null) statusChangeListener.onMapStatusChange(status);
            invalidate();
        }
        if (finished && statusChangeListener != null) statusChangeListener.onMapStatusChangeFinish(status);
    }

    void panStart() {
        if (statusChangeListener != null) statusChangeListener.onMapStatusChangeStart(status);
    }

    private void changeStatus(MapStatus next) {
        if (statusChangeListener != null) statusChangeListener.onMapStatusChangeStart(status);
        status = next;
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
            statusChangeListener.onMapStatusChangeFinish(status);
        }
        invalidate();
    }
}
