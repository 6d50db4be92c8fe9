// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapView (the SDK is not served): a plain
// View that draws its BaiduMap's visible markers on a paper-coloured ground (no tiles). A tap goes
// to the map (marker click or map click), a drag pans it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** No render thread or tile loader to resume. */
    public void onResume() {
    }

    /** No render thread or tile loader to pause. */
    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
        map.setOnMapClickListener(null);
        map.setOnMarkerClickListener(null);
        map.setOnMapStatusChangeListener(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF5, 0xF3, 0xF0));
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    map.panStart();
                }
                if (dragging) {
                    map.pan(event.getX() - lastX, event.getY() - lastY, false);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.pan(event.getX() - lastX, event.getY() - lastY, true);
                } else {
                    performClick();
                    map.tap(Math.round(event.getX()), Math.round(event.getY()));
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) map.pan(0, 0, true);
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
